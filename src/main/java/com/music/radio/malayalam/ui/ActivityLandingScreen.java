/*
 * Hosts the landing screen: a tab strip and view pager over four fragments, a bottom mini player,
 * an options menu and an interstitial ad, all tied to a media browser connection to MusicService.
 * A tap on a list item enters onClick, which either shows the ad or calls playStation. playStation
 * rebuilds the session queue through prepareQueue when the tapped screen differs from
 * Constants.playingScreen, and then playMedia asks the transport controls to play by media id and
 * list position. Controller callbacks in MediaBrowserListener feed back into the play button, the
 * mIsPlaying flag, the mini player and the visible fragment. Screen state is shared through static
 * fields of Constants, and a menu option copies the playing stream to a file on a background
 * thread.
 */
package com.music.radio.malayalam.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.ViewPager;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.material.tabs.TabLayout;
import com.music.radio.malayalam.R;
import com.music.radio.malayalam.adapters.ViewPagerAdapter;
import com.music.radio.malayalam.client.MediaBrowserHelper;
import com.music.radio.malayalam.database.SQLiteHelper;
import com.music.radio.malayalam.service.MusicService;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.utils.Constants;
import com.music.radio.malayalam.utils.PrefStore;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

/**
 * Activity that owns the fragments and the media browser helper; the public methods onClick,
 * onTagClick, getMediaControllerCompat and the getters are the entry points other classes can
 * call.
 */
public class ActivityLandingScreen extends ActionBarCastActivity {

    private ImageView img_fm_icon_bottom;
    private TextView textView;
    private CardView subPlayer;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private TabLayout tabLayout;
    /**
     * Created in onCreate; onStart and onStop forward to it, and every playback command in this
     * class goes through it or the controller it returns.
     */
    private MediaBrowserHelper mMediaBrowserHelper;
    private ImageView trigger;
    /**
     * Null when no search is pending; set only by onNewIntent and cleared by playVoiceSearch after
     * it plays.
     */
    private Bundle mVoiceSearchParams;
    /**
     * Set to true in onChildrenLoaded and never reset in this class.
     */
    private boolean isChildrenLoaded;
    /**
     * Set to true in onConnected and never reset in this class.
     */
    private boolean isConnected;

    /**
     * Id of the last tapped item, kept across the interstitial so that dismissing or clicking the
     * ad can still play it through playStation(getMediaId()).
     */
    private String mediaId;
    /**
     * Mirrors the last reported playback state: true only after STATE_PLAYING, false after paused,
     * none or error; buffering leaves it unchanged. The play button reads it to choose between
     * pause and play.
     */
    private boolean mIsPlaying;
    private PrefStore prefStore;

    /**
     * Kept as fields so the menu, search and playback callbacks can reach the fragment of the
     * current screen; their order in the adapter must match tab positions 0 to 3.
     */
    private FragmentFavourite fragmentFavouriteList;
    private FragmentStation fragmentStationList;
    private FragmentNews fragmentNews;
    private FragmentTags fragmentTags;

    private SQLiteHelper sqLiteHelper;
    /**
     * Loading dialog shown while prepareQueue rebuilds the queue; each showLoadingDialog replaces
     * it with a new dialog, and dismissDialog dismisses only the latest one.
     */
    private AlertDialog popDialog;
    private InterstitialAd mInterstitialAd;

    /**
     * Set on the UI thread by the record menu item and read on the recording thread through
     * validateNotInterrupted; false ends the copy loop after its current chunk.
     */
    private boolean mStartRecording = false;
    /**
     * Streams of the current recording are fields so the finally block of downloadAudioIncrement
     * can close them.
     */
    private InputStream inputStream = null;
    private FileOutputStream fileOutputStream = null;
    /**
     * Target path of recordings, set once in onCreate.
     */
    private String fileName;

    public PrefStore getPrefStore() {
        return prefStore;
    }

    public boolean isChildrenLoaded() {
        return isChildrenLoaded;
    }

    public boolean isConnected() {
        return isConnected;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing_screen);
        initializeToolbar();
        setVisibility(true);
        // init must run first: it looks up the views, including tabLayout and viewPager used
        // below, and creates prefStore and the database helper.
        init();

        // The connection is built here, before onStart forwards to it, and the listener is
        // registered so state and metadata changes reach the play button and mini player.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        fileName = Environment.getExternalStorageDirectory().getAbsolutePath();

        // Recordings go to one fixed file at the root of external storage; FileOutputStream
        // truncates an existing file, so each new recording replaces the previous one.
        fileName = fileName + "/Arivu.mp3";
        // Initialize the tab layout
        tabLayout.addTab(tabLayout.newTab().setText("Favorites").setIcon(R.drawable.ic_favourite));
        // Tab order sets positions 0 to 3, which onTabSelected maps to screens and onConnected
        // uses to pick a page.
        tabLayout.addTab(tabLayout.newTab().setText("Stations").setIcon(R.drawable.ic_radio));
        tabLayout.addTab(tabLayout.newTab().setText("News").setIcon(R.drawable.ic_news));
        tabLayout.addTab(tabLayout.newTab().setText("Tags").setIcon(R.drawable.ic_tag));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // Selected and unselected tab text are both white, so only the indicator marks the chosen
        // tab.
        tabLayout.setTabTextColors(Color.parseColor("#ffffff"), Color.parseColor("#ffffff"));

        tabLayout.setSelectedTabIndicatorColor(Color.parseColor("#ffffff"));

        // Swiping the pager updates the selected tab; the other direction is handled by the tab
        // listener below, which calls setCurrentItem.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        //Initialize the view pager
        adapter = new ViewPagerAdapter(getSupportFragmentManager());

        fragmentFavouriteList = new FragmentFavourite();
        fragmentStationList = new FragmentStation();
        fragmentNews = new FragmentNews();
        fragmentTags = new FragmentTags();

        // Adapter order must match the tab order: position 0 favourites, 1 stations, 2 news, 3
        // tags.
        adapter.addFragment(fragmentFavouriteList);
        adapter.addFragment(fragmentStationList);
        adapter.addFragment(fragmentNews);
        adapter.addFragment(fragmentTags);

        viewPager.setAdapter(adapter);
        // Rebuilds the options menu so onPrepareOptionsMenu applies the current screen's search
        // visibility and layout icon.
        supportInvalidateOptionsMenu();

        // Selecting a tab moves the pager, records the matching screen in Constants.currentScreen
        // and refreshes the menu; playStation later compares currentScreen with playingScreen to
        // decide whether the queue must be rebuilt. A position outside 0 to 3 leaves currentScreen
        // unchanged.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                switch (tab.getPosition()) {
                    case 0:
                        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
                        break;
                    case 1:
                        Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                        break;
                    case 2:
                        Constants.currentScreen = Constants.CurrentScreen.NEWS;
                        break;
                    case 3:
                        Constants.currentScreen = Constants.CurrentScreen.TAGS;
                        break;

                }
                supportInvalidateOptionsMenu();

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // The ad is created with the placement id stored in the string resources and loaded at
        // once, so it can be ready by the first tap.
        mInterstitialAd = new InterstitialAd(this, getString(R.string.Interstitial_ad_fb));

        // interstitialAdListener is a field initializer, so it already exists when onCreate
        // attaches it here.
        InterstitialAd.InterstitialLoadAdConfig interstitialLoadAdConfig = mInterstitialAd.buildLoadAdConfig()
                .withAdListener(interstitialAdListener)
                .build();

        mInterstitialAd.loadAd(interstitialLoadAdConfig);
    }

    /**
     * Display and load errors both reset the tap counter that onClick compares with
     * Constants.adShowPerClick; dismissing or clicking the ad plays the item saved in mediaId, so
     * the tap that brought up the ad still starts playback.
     */
    InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Constants.noOfSelection = 0;
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            playStation(getMediaId());
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Constants.noOfSelection = 0;
        }

        @Override
        public void onAdLoaded(Ad ad) {

        }

        @Override
        public void onAdClicked ( Ad ad) {
            // Clicking the ad also plays the saved item, so playback starts whether the user
            // closes or follows the ad.
            playStation(getMediaId());
        }

        @Override
        public void onLoggingImpression(Ad ad) {

        }
    };

    @Override
    public void onResume() {
        super.onResume();

    }

    private void init() {
        prefStore = PrefStore.with(this);
        sqLiteHelper = new SQLiteHelper(this);

        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        textView = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);

        // The button sends the opposite of the last reported state; mIsPlaying and the icon change
        // only when onPlaybackStateChanged reports back, not on the tap itself.
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        });

        // With a loaded interstitial the tap shows the ad instead of opening the full screen; the
        // ad listener then plays the saved media id, and ActivityFullscreen is started only on the
        // branch without a loaded ad.
        subPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
                    mInterstitialAd.show();
                } else {
                    navigateToNextScreen();
                }
            }
        });
    }

    /**
     * runOnUiThread runs the runnable at once when called on the UI thread, as the click listener
     * does, and posts it otherwise.
     */
    private void navigateToNextScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(ActivityLandingScreen.this, ActivityFullscreen.class);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The browser connection follows the visible lifetime: connected on start and released on
        // stop.
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Only play-from-search intents are kept. The extras are played at once when the browser
        // is connected, else when it next connects.
        if (intent.getAction() != null) {
            if (MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH.equals(intent.getAction()))
                mVoiceSearchParams = intent.getExtras();
            // Called for any intent with an action; it acts only when search extras are pending
            // and a controller exists, and onConnected calls it again after a later connect.
            playVoiceSearch();
        }
    }

    /**
     * Plays the saved voice search once a controller exists, then clears it, so a later reconnect
     * does not replay the same search.
     */
    private void playVoiceSearch() {
        if (mVoiceSearchParams != null && getMediaControllerCompat() != null) {
            // The query, which may be null, and the whole extras bundle are passed unchanged to
            // playFromSearch.
            String query = mVoiceSearchParams.getString(SearchManager.QUERY);

            getMediaControllerCompat().getTransportControls()
                    .playFromSearch(query, mVoiceSearchParams);

            mVoiceSearchParams = null;
        }
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getMediaId() {
        return mediaId;
    }

    /**
     * Opens the tag detail screen with the chosen tag under the key Constants.STR_TAG.
     */
    public void onTagClick(String tag) {
        Intent intent = new Intent(ActivityLandingScreen.this, ActivityTagDetail.class);
        intent.putExtra(Constants.STR_TAG, tag);
        startActivity(intent);
    }

    /**
     * Counts item taps between interstitials. On the tap where the count equals
     * Constants.adShowPerClick a new ad load starts; if an ad is already loaded the tap shows it,
     * resets the count, and playback waits for the ad listener. Example with adShowPerClick 3 and
     * no ad loaded: taps one to three play directly and raise the count to 3; tap four starts a
     * load, plays, and raises it to 4, and the count only returns to 0 through a shown ad or a
     * load error.
     */
    public void onClick(String mediaId) {
        if (Constants.noOfSelection == Constants.adShowPerClick) {
            mInterstitialAd.loadAd();
        }

        // The id is saved before the ad may be shown, because the ad listener plays getMediaId()
        // rather than this parameter.
        setMediaId(mediaId);
        if (mInterstitialAd.isAdLoaded()) {
            Constants.noOfSelection = 0;
            mInterstitialAd.show();
        } else {
            Constants.noOfSelection++;
            playStation(mediaId);
        }
    }

    /**
     * Rebuilds the session queue only when the screen the item was tapped on differs from the
     * screen whose list is playing, storing the new playing screen first; otherwise the current
     * queue is reused. Tags and any other screen play directly without touching playingScreen.
     * Example: while Stations plays, a tap in Favourites sets playingScreen to FAVOURITES and
     * calls prepareQueue; a second Favourites tap goes straight to playMedia.
     */
    private void playStation(String mediaId) {

        if (Constants.currentScreen == Constants.CurrentScreen.STATIONS) {
            if (Constants.playingScreen != Constants.PlayingScreen.STATIONS) {
                Constants.playingScreen = Constants.PlayingScreen.STATIONS;
                prepareQueue(mediaId);
            } else {
                setMediaId(mediaId);
                playMedia();
            }
        } else if (Constants.currentScreen == Constants.CurrentScreen.FAVOURITES) {
            if (Constants.playingScreen != Constants.PlayingScreen.FAVOURITES) {
                Constants.playingScreen = Constants.PlayingScreen.FAVOURITES;
                prepareQueue(mediaId);
            } else {
                setMediaId(mediaId);
                playMedia();
            }
        } else if (Constants.currentScreen == Constants.CurrentScreen.NEWS) {
            if (Constants.playingScreen != Constants.PlayingScreen.NEWS) {
                Constants.playingScreen = Constants.PlayingScreen.NEWS;
                prepareQueue(mediaId);
            } else {
                setMediaId(mediaId);
                playMedia();
            }
        } else {
            setMediaId(mediaId);
            playMedia();
        }
    }

    /**
     * onPreExecute runs on the UI thread: it shows the loading dialog and clears MusicLibrary's
     * playing queues. doInBackground sends the CLEAR_ALL custom action, then adds every item of
     * MusicLibrary.getMediaItems to the session queue and to MusicLibrary's playing queue with its
     * metadata and file name. onPostExecute, back on the UI thread, plays the item and closes the
     * dialog, so playback is requested only after the whole queue has been sent.
     */
    private void prepareQueue(final String mediaId) {
        new AsyncTask<String, String, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showLoadingDialog();
                MusicLibrary.clearPlayingQueues();
            }

            @Override
            protected String doInBackground(String... strings) {
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL", null);
                for (MediaBrowserCompat.MediaItem item : MusicLibrary.getMediaItems()) {
                    getMediaControllerCompat().addQueueItem(item.getDescription());
                    String sMediaId = item.getDescription().getMediaId();
                    MusicLibrary.addPlayingQueueMediaItems(sMediaId, MusicLibrary.getMetadata(sMediaId), MusicLibrary.getMusicFilename(sMediaId));
                }
                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);
                // The captured parameter is written back to mediaId, so the item played is the one
                // this queue was built for even if the field changed meanwhile.
                setMediaId(mediaId);
                playMedia();
                dismissDialog();
            }
        }.execute();
    }

    /**
     * Sends the saved id together with its list position under the key position; both branches of
     * playStation and prepareQueue end here.
     */
    private void playMedia() {
        int index = getClickedPosition(getMediaId());
        Bundle bundle = new Bundle();
        bundle.putInt("position", index);
        mMediaBrowserHelper.getTransportControls().playFromMediaId(getMediaId(), bundle);
    }

    /**
     * Linear search over MusicLibrary.getMediaItems comparing ids without regard to case; returns
     * the first match, or 0 when nothing matches or the list is empty. Example: ids a, B, c with
     * id b gives 1.
     */
    private int getClickedPosition(String mediaId) {
        int index = 0;
        List<MediaBrowserCompat.MediaItem> mediaItemList = MusicLibrary.getMediaItems();
        for (int i = 0; i < mediaItemList.size(); i++) {
            if (mediaItemList.get(i).getDescription().getMediaId().equalsIgnoreCase(mediaId)) {
                index = i;
                break;
            }
        }
        return index;
    }

    public MediaControllerCompat getMediaControllerCompat() {
        return mMediaBrowserHelper.getMediaController();
    }

    /**
     * Binds the helper to MusicService and records connection and child-loading events in the
     * activity's flags.
     */
    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(@NonNull MediaControllerCompat mediaController) {
            super.onConnected(mediaController);
            Log.e("META_DATA ", "onConnected()");
            isConnected = true;
            // Voice search extras saved by onNewIntent are played now that the controller exists.
            playVoiceSearch();

            // On connect the pager jumps to the tab of the playing screen, and NONE opens
            // Stations; any other value leaves the pager where it is. Exceptions here are printed
            // and do not stop the connect handling.
            try {
                switch (Constants.playingScreen) {
                    case FAVOURITES: {
                        viewPager.setCurrentItem(0);
                        break;
                    }
                    case STATIONS: {
                        viewPager.setCurrentItem(1);
                        break;
                    }
                    case NEWS: {
                        viewPager.setCurrentItem(2);
                        break;
                    }
                    case NONE: {
                        viewPager.setCurrentItem(1);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onChildrenLoaded(@NonNull String parentId, @NonNull List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);
            Log.e("META_DATA", "onChildrenLoaded");
            // Marks that the helper has delivered a child list; the list itself is not kept here.
            isChildrenLoaded = true;
        }
    }

    /**
     * Controller callbacks registered in onCreate; they keep the play button, the mini player and
     * the current list in step with the service.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // Every non-null state, buffering included, ends by refreshing the fragment of the
            // current screen; Tags gets no refresh here.
            if (playbackState != null) {
                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_BUFFERING: {
                        break;
                    }
                    case PlaybackStateCompat.STATE_PAUSED:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    case PlaybackStateCompat.STATE_PLAYING:
                        trigger.setImageResource(R.drawable.ic_pause);
                        mIsPlaying = true;
                        break;
                    case PlaybackStateCompat.STATE_NONE:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    // A stopped session closes this activity; from Lollipop on,
                    // finishAndRemoveTask also removes the task from the recent apps list.
                    case PlaybackStateCompat.STATE_STOPPED:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        break;
                    // An error resets the button to play and tells the user the stream could not
                    // be reached.
                    case PlaybackStateCompat.STATE_ERROR:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        Toast.makeText(ActivityLandingScreen.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                        break;
                }

                switch (Constants.currentScreen) {
                    case STATIONS: {
                        if(fragmentStationList != null) {
                            fragmentStationList.notifyDataChanged();
                        }
                        break;
                    }
                    case FAVOURITES: {
                        if(fragmentFavouriteList != null) {
                            fragmentFavouriteList.notifyDataChanged();
                        }
                        break;
                    }
                    case NEWS: {
                        if(fragmentNews != null) {
                            fragmentNews.notifyDataChanged();
                        }
                        break;
                    }
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            // Null metadata is ignored, so the mini player keeps its last title and art.
            if (metadata == null) {
                return;
            }

            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String albumArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            if (Constants.playingScreen == Constants.PlayingScreen.NEWS) {
                // News titles have the form "channel-headline"; only the channel is shown
                String[] parts = title.split("-");
                // Without a hyphen split returns the whole title as its only part, so both
                // branches show parts[0]. Example: Channel-Headline shows Channel, and Channel
                // alone shows Channel.
                if (parts.length > 1) {
                    textView.setText(parts[0]);
                } else {
                    textView.setText(parts[0]);
                }
            } else {
                textView.setText(title);
            }


            // The album art comes from a URI string; the mini player becomes visible on the first
            // non-null metadata and is never hidden again in this class.
            img_fm_icon_bottom.setImageURI(Uri.parse(albumArtUri));
            subPlayer.setVisibility(View.VISIBLE);

        }

        @Override
        public void onSessionDestroyed() {
            // Passes straight to the base callback; no UI changes when the session goes away.
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            // Passes straight to the base callback; the queue built in prepareQueue is not read
            // back here.
            super.onQueueChanged(queue);
        }


    }

    /**
     * Runs after each supportInvalidateOptionsMenu. Search is shown only on Stations and hidden on
     * Favourites and News; other screens keep its last visibility. switchIcon then stores the
     * current span count and sets the layout icon. Any exception, such as from a missing item, is
     * printed and the menu is still shown.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try {
            MenuItem searchMenuItem = menu.findItem(R.id.search);
            MenuItem switch_layout_MenuItem = menu.findItem(R.id.menu_switch_layout);

            switch (Constants.currentScreen) {
                case STATIONS: {
                    searchMenuItem.setVisible(true);
                    break;
                }
                case FAVOURITES: {
                    searchMenuItem.setVisible(false);

                    break;
                }
                case NEWS: {
                    searchMenuItem.setVisible(false);
                    break;
                }
                default: {
                    break;
                }
            }

            switchIcon(switch_layout_MenuItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Inflates the menu and attaches the Stations filter to its search view; a failure is printed
     * and the menu is still shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            getMenuInflater().inflate(R.menu.sample_chooser_menu, menu);
            MenuItem searchViewMenuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) searchViewMenuItem.getActionView();
            search(searchView);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int itemId = item.getItemId();

        // switchLayout flips the span count first, so switchIcon stores and shows the new value.
        if (itemId == R.id.menu_switch_layout) {
            switchLayout();
            switchIcon(item);
            return true;
        } else if (itemId == R.id.menu_record) {
            // The same item starts recording the playing station and, chosen again, stops it.
            if (mStartRecording) {
                stopRecording();
            } else {
                // The stream URL is looked up for the last played id in MusicLibrary's playing
                // queue; choosing the item again calls stopRecording.
                startRecording(MusicLibrary.getStreamingUrlFromQueue(getMediaId()));
            }
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Typing filters the Stations adapter on each change when it exists; submit returns false so
     * the search view's default handling runs, and on other screens changes are consumed without
     * filtering.
     */
    private void search(SearchView searchView) {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {

                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                if (Constants.currentScreen == Constants.CurrentScreen.STATIONS) {
                    if (fragmentStationList.getItemAdapter() != null) {
                        fragmentStationList.getItemAdapter().getFilter().filter(s);
                    }
                    return true;
                } else {
                    return true;
                }
            }
        });
    }

    /**
     * Toggles the current screen's grid: SPAN_COUNT_ONE becomes SPAN_COUNT_THREE and any other
     * span becomes SPAN_COUNT_ONE. Every item is then marked changed so the list redraws. Tags and
     * other screens are left alone, and exceptions are printed.
     */
    public void switchLayout() {
        try {
            switch (Constants.currentScreen) {
                case STATIONS: {
                    if (fragmentStationList.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                        fragmentStationList.setSpanCount(Constants.SPAN_COUNT_THREE);
                    } else {
                        fragmentStationList.setSpanCount(Constants.SPAN_COUNT_ONE);
                    }
                    fragmentStationList.notifyItemRangeChanged(0, fragmentStationList.getItemCount());
                    break;
                }
                case FAVOURITES: {
                    if (fragmentFavouriteList.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                        fragmentFavouriteList.setSpanCount(Constants.SPAN_COUNT_THREE);
                    } else {
                        fragmentFavouriteList.setSpanCount(Constants.SPAN_COUNT_ONE);
                    }
                    fragmentFavouriteList.notifyItemRangeChanged(0, fragmentFavouriteList.getItemCount());
                    break;
                }
                case NEWS: {
                    if (fragmentNews.getSpanCount() == Constants.SPAN_COUNT_ONE) {
                        fragmentNews.setSpanCount(Constants.SPAN_COUNT_THREE);
                    } else {
                        fragmentNews.setSpanCount(Constants.SPAN_COUNT_ONE);
                    }
                    fragmentNews.notifyItemRangeChanged(0, fragmentNews.getItemCount());
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onPrepareOptionsMenu and after switchLayout, so each screen's own preference key
     * holds its latest span count. Only SPAN_COUNT_THREE shows the three-column icon; any other
     * value shows the one-column icon.
     */
    public void switchIcon(MenuItem item) {

        try {
            // Store the current span count and show the matching layout icon
            switch (Constants.currentScreen) {
                case STATIONS: {
                    int spanCount = fragmentStationList.getSpanCount();
                    prefStore.setIntegerData(Constants.SPAN_COUNT_STATIONS, spanCount);
                    if (spanCount == Constants.SPAN_COUNT_THREE) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;
                }
                case FAVOURITES: {
                    int spanCount = fragmentFavouriteList.getSpanCount();
                    prefStore.setIntegerData(Constants.SPAN_COUNT_FAVOURITES, spanCount);
                    if (spanCount == Constants.SPAN_COUNT_THREE) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;
                }
                case NEWS: {
                    int spanCount = fragmentNews.getSpanCount();
                    prefStore.setIntegerData(Constants.SPAN_COUNT_NEWS, spanCount);
                    if (spanCount == Constants.SPAN_COUNT_THREE) {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_3));
                    } else {
                        item.setIcon(getResources().getDrawable(R.drawable.ic_span_1));
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new dialog with the loading layout on each call; the layout is inflated without a
     * parent because the dialog hosts the view.
     */
    private void showLoadingDialog() {
        popDialog = new AlertDialog.Builder(this).create();
        LayoutInflater layoutInflater = getLayoutInflater();
        View customView = layoutInflater.inflate(R.layout.dialog_loading, null);
        popDialog.setView(customView);
        popDialog.show();
    }

    /**
     * Dismisses the dialog from the last showLoadingDialog call; prepareQueue calls it after
     * playback is requested.
     */
    private void dismissDialog() {
        popDialog.dismiss();
    }

    /**
     * The flag is set before the thread starts, so the copy loop sees true after its first chunk.
     * An IOException from closing the streams is logged with the stream URL.
     */
    private void startRecording(final String streamURL) {
        mStartRecording = true;
        Runnable task = new Runnable() {

            @Override
            public void run() {
                try {
                    downloadAudioIncrement(streamURL);
                } catch (IOException e) {
                    Log.e(getClass().getName(),
                            "Unable to initialize the MediaPlayer for fileUrl=" + streamURL, e);
                }
            }
        };


        Thread recordThread = new Thread(task);
        recordThread.start();
    }

    /**
     * The stream is copied in 16 KiB chunks until end of stream or until stopRecording clears the
     * flag. A stop takes effect only after the current chunk has been written. The log shows
     * thousands of bytes using integer division, so 20000 bytes logs 20. IOExceptions of the copy
     * are caught and printed here; both streams are closed once it ends, and only a failed close
     * reaches the caller.
     */
    public void downloadAudioIncrement(String url)
            throws IOException {
        try {

            // Opening the URL connects at once, so a stream that cannot be reached fails here,
            // before the output file is created.
            inputStream = new URL(url).openStream();
            Log.d("RECORD ", "url.openStream()");

            fileOutputStream = new FileOutputStream(fileName);
            Log.d("RECORD ", "FileOutputStream: " + fileName);

            byte[] buffer = new byte[16384];
            int currentByte;

            Log.e("RECORD ", "Start Time: " + System.currentTimeMillis());
            int bytesRead = 0;
            do {
                currentByte = inputStream.read(buffer);
                // read returns -1 at end of stream; a return of 0 is treated the same and ends the
                // copy.
                if (currentByte <= 0) break;
                fileOutputStream.write(buffer, 0, currentByte);
                bytesRead += currentByte;
                Log.d("RECORD ", "bytesRead=" + bytesRead / 1000);
            } while (validateNotInterrupted());
            Log.e("RECORD ", "End Time: " + System.currentTimeMillis());
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed only if it was opened.
            if (inputStream != null) inputStream.close();
            if (fileOutputStream != null) fileOutputStream.close();
        }
    }

    /**
     * Returns the flag unchanged: true while the recording should go on.
     */
    private boolean validateNotInterrupted() {
        if (!mStartRecording) {
            return false;
        }
        return true;
    }

    /**
     * Only clears the flag; the recording thread notices it after writing its current chunk and
     * then closes both streams.
     */
    private void stopRecording() {
        mStartRecording = false;
    }
}
