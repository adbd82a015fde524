/*
 * Lists the radio stations that carry a tag passed in the launching intent, and plays the one the
 * user picks. After the media browser helper reports that its children have loaded,
 * getStationsByTag filters MusicLibrary's shoutcast list by that tag. It registers each match as a
 * tag-detail media item and fills a one-column RecyclerView, or shows an empty-state view if
 * nothing matched. onClick rebuilds the playback queue on a background task from
 * MusicLibrary.getMediaItems, then plays the chosen station by its index. A bottom mini player
 * follows playback state and metadata, toggles between play and pause, and opens the full-screen
 * player.
 */
package com.music.radio.malayalam.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.adapters.AdapterTagDetails;
import com.music.radio.malayalam.client.MediaBrowserHelper;
import com.music.radio.malayalam.pojo.Shoutcast;
import com.music.radio.malayalam.service.MusicService;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class ActivityTagDetail extends ActionBarCastActivity {

    private MediaBrowserHelper mMediaBrowserHelper;
    /**
     * Holds the last state reported to onPlaybackStateChanged, and the play trigger uses it to
     * choose between pause and play. It stays false until a PLAYING state arrives.
     */
    private boolean mIsPlaying;
    private RecyclerView recyclerView;
    /**
     * Backing list handed to the adapter; getStationsByTag clears it and refills it on every call.
     */
    private List<MediaBrowserCompat.MediaItem> tagList = new ArrayList<>();
    private TextView textView;
    private CardView subPlayer;
    private String selectedTag;
    private RelativeLayout rl_noItemsToPlaye;

    private GridLayoutManager gridLayoutManager;
    private AdapterTagDetails itemAdapter;
    private AlertDialog popDialog;
    private ProgressBar progressBar;

    private ImageView trigger;
    private ImageView img_fm_icon_bottom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag_detail);

        // The tag filter is read once here and used later, when the helper's children load.
        selectedTag = getIntent().getStringExtra(Constants.STR_TAG);
        // Records in shared static state that the tag detail screen is in front.
        Constants.currentScreen = Constants.CurrentScreen.TAG_DETAIL;

        // init must run before the layout manager is attached, because it is what looks up
        // recyclerView.
        init();

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        int numberOfColumns = Constants.SPAN_COUNT_ONE;
        gridLayoutManager = new GridLayoutManager(this, numberOfColumns);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The helper is built after init, because its callbacks write to trigger, textView,
        // img_fm_icon_bottom and subPlayer.
        mMediaBrowserHelper = new ActivityTagDetail.MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new ActivityTagDetail.MediaBrowserListener());

    }

    private void init(){
        img_fm_icon_bottom = findViewById(R.id.img_fm_icon_bottom);
        trigger = findViewById(R.id.playTrigger);
        textView = findViewById(R.id.name);
        subPlayer = findViewById(R.id.sub_player);

        progressBar = findViewById(R.id.progressBar);
        // The spinner shows and the empty-state view stays hidden until getStationsByTag has
        // finished, so "no items" does not flash before the data arrives.
        progressBar.setVisibility(View.VISIBLE);

        rl_noItemsToPlaye = findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);

        recyclerView = findViewById(R.id.recyclerView);

        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before any playback state arrives, mIsPlaying is false, so the first tap sends
                // play.
                if (mIsPlaying) {
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        });


        subPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                navigateToNextScreen();
            }
        });

    }
    /**
     * Opens the full-screen player on top of this screen without finishing it, so back returns
     * here.
     */
    private void navigateToNextScreen() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {


                Intent mainIntent = new Intent(ActivityTagDetail.this, ActivityFullscreen.class);
                ActivityTagDetail.this.startActivity(mainIntent);

            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {
            // A null state is ignored entirely, including the adapter refresh below.
            if(playbackState != null){

                switch (playbackState.getState()) {
                    case PlaybackStateCompat.STATE_PLAYING:
                        trigger.setImageResource(R.drawable.ic_pause);
                        mIsPlaying = true;
                        break;
                    case PlaybackStateCompat.STATE_PAUSED:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                    // A stop closes this screen; on Lollipop and later finishAndRemoveTask also
                    // removes the task from the recents list, while older versions only finish.
                    case PlaybackStateCompat.STATE_STOPPED:
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            finishAndRemoveTask();
                        } else {
                            finish();
                        }
                        break;
                    case PlaybackStateCompat.STATE_ERROR:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;

                        Toast.makeText(ActivityTagDetail.this, "Unable to Reach Streaming server", Toast.LENGTH_LONG).show();
                        break;
                    // States not listed in this switch, such as buffering, leave the icon and
                    // mIsPlaying unchanged.
                    case PlaybackStateCompat.STATE_NONE:
                        trigger.setImageResource(R.drawable.ic_play);
                        mIsPlaying = false;
                        break;
                }

                // Rows are redrawn after every state change, but only once getStationsByTag has
                // created the adapter; before that itemAdapter is null.
                if (itemAdapter!=null){
                    itemAdapter.notifyDataSetChanged();
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            if (metadata == null) {
                return;
            }

            String title = metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
            String albumArtUri = metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);


            // For news only the text before the first '-' is shown: "Headlines - Kochi" splits
            // into ["Headlines ", " Kochi"] and shows "Headlines ". A title with no '-' is shown
            // whole.
            if(Constants.playingScreen == Constants.PlayingScreen.NEWS){

                String[] splitString = title.split("-");

                if(splitString.length > 1){
                    textView.setText(splitString[0]);
                }else{
                    textView.setText(splitString[0]);
                }

            }else {
                textView.setText(title);
            }

            img_fm_icon_bottom.setImageURI(Uri.parse(albumArtUri));

            // The mini player is made visible once the first non-null metadata arrives.
            subPlayer.setVisibility(View.VISIBLE);

        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
        }

        @Override
        public void onQueueChanged(List<MediaSessionCompat.QueueItem> queue) {
            super.onQueueChanged(queue);
        }
    }

    private class MediaBrowserConnection extends MediaBrowserHelper {
        private MediaBrowserConnection(Context context) {
            super(context, MusicService.class);
        }

        @Override
        protected void onConnected(MediaControllerCompat mediaController) {
            super.onConnected(mediaController);

            Log.e("META_DATA ", "onConnected()");

        }

        @Override
        protected void onChildrenLoaded(String parentId,
                                        List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            // The station list is built only after the browser's children load, so the tag filter
            // waits on the service connection; each load rebuilds the list from scratch.
            getStationsByTag(selectedTag);
        }


    }

    @Override
    public void onStart() {
        super.onStart();
        // The helper is assigned in onCreate, which always runs before onStart.
        if(mMediaBrowserHelper != null){
            mMediaBrowserHelper.onStart();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mMediaBrowserHelper != null){
            mMediaBrowserHelper.onStop();
        }
    }



    /**
     * Rebuilds the tag-detail items in MusicLibrary from the full shoutcast list. A station is
     * kept when any of its tags equals the argument, ignoring case, so "Film" matches "film". The
     * method then attaches a fresh adapter and switches between the list and the empty view.
     */
    public void getStationsByTag(String tag){

        // Both the library's tag items and the local list are cleared first, so a repeated call
        // does not duplicate rows.
        MusicLibrary.clearTagDetails();
        tagList.clear();


        ArrayList<Shoutcast> shoutcasts = MusicLibrary.getShoutcasts();


        for(int i=0;i<shoutcasts.size();i++) {
            String station_name = shoutcasts.get(i).getFm_name();
            String language = shoutcasts.get(i).getLanguage();
            String streamingURL = shoutcasts.get(i).getStreaming_url();
            String icon = shoutcasts.get(i).getIcon_name();


            // The media id is the station name's hash as a string, for example "a".hashCode() is
            // 97, which gives "97". Two stations with the same name therefore get the same id.
            String mediaId = String.valueOf(station_name.hashCode());

            // A station with an empty icon name falls back to the default icon file.
            if(icon.equalsIgnoreCase("")){
                icon = "ic_default.png";
            }

            // The dot is escaped because split takes a regex; "ic_default.png" gives
            // ["ic_default", "png"], and element 0 is used as the drawable name.
            String[] split_icon = icon.split("\\.");



            // The add happens once per matching tag entry, so a station that lists the same tag
            // twice is added twice under the same id.
            for(String st : shoutcasts.get(i).getTag()){

                if(tag.equalsIgnoreCase(st)){



                    // getIdentifier returns 0 when no drawable has that name.
                    MusicLibrary.addTagDetailMediaItems(
                            mediaId,
                            new  MediaMetadataCompat.Builder()

                                    .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaId)
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,language )
                                    .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, language)
                                    .putString(MediaMetadataCompat.METADATA_KEY_GENRE, language)
                                    .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(split_icon[0]))
                                    .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(split_icon[0]))
                                    .putString(MediaMetadataCompat.METADATA_KEY_TITLE,station_name)
                                    .build(),


                            getResources().getIdentifier(split_icon[0], "drawable", getPackageName()),
                            streamingURL);
                    Log.e("LIST ", mediaId+" "+st);
                }
            }

        }


        // The displayed items are read from MusicLibrary.getMediaItems after the additions above;
        // tagList holds references to those same items.
        tagList.addAll(MusicLibrary.getMediaItems());
        itemAdapter = new AdapterTagDetails(tagList, gridLayoutManager, ActivityTagDetail.this);
        recyclerView.setAdapter(itemAdapter);
        // The spinner is hidden, and the empty-state view shows in place of the list when no
        // station matched.
        progressBar.setVisibility(View.GONE);
        rl_noItemsToPlaye.setVisibility(tagList.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.setVisibility(tagList.isEmpty() ? View.GONE : View.VISIBLE);

    }

    /**
     * prepareQueue checks this for null before each queue add, and skips the item when it is null.
     */
    public MediaControllerCompat getMediaControllerCompat(){

        return mMediaBrowserHelper.getMediaController();
    }


    /**
     * Marks the tag screen as the source of playback before the queue is rebuilt and mediaId is
     * played.
     */
    public void onClick(String mediaId) {
        Constants.playingScreen = Constants.PlayingScreen.TAG_DETAIL;
        prepareQueue(mediaId);
    }

    private void prepareQueue(String mediaId){

        // onPreExecute runs on the UI thread: it shows the loading dialog and clears
        // MusicLibrary's playing queues. doInBackground then fills the session queue and
        // MusicLibrary's playing queue. onPostExecute returns to the UI thread to start playback
        // and close the dialog, so playback always starts after the queue is built.
        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

                showLoadingDialog();
                MusicLibrary.clearPlayingQueues();
            }

            @Override
            protected String doInBackground(String... strings) {
                // The custom action is sent before any item is added to the session queue.
                mMediaBrowserHelper.getTransportControls().sendCustomAction("CLEAR_ALL",null);
                for (MediaBrowserCompat.MediaItem mediaItem:MusicLibrary.getMediaItems()) {
                    MediaDescriptionCompat storedItem = mediaItem.getDescription();

                    if (getMediaControllerCompat() != null) {
                        getMediaControllerCompat().addQueueItem(mediaItem.getDescription());

                        // Get mediaId of media item and access queue apis
                        String queueMediaId = storedItem.getMediaId();
                        // Title, artist and art come from the metadata that getStationsByTag
                        // registered under this id; artist is reused for album and genre, as it
                        // was there.
                        MediaMetadataCompat queueMetadata = MusicLibrary.getMetadata(queueMediaId);

                        String title = queueMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);
                        String artist = queueMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);
                        String albumArtUri = queueMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
                        String streamingUrl = MusicLibrary.getMusicFilename(queueMediaId);

                        MusicLibrary.addPlayingQueueMediaItems(queueMediaId,
                                new  MediaMetadataCompat.Builder()

                                        .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, queueMediaId)
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM,artist )
                                        .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, artist)
                                        .putString(MediaMetadataCompat.METADATA_KEY_GENRE, artist)
                                        .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI,albumArtUri )
                                        .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI,albumArtUri)
                                        .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                        .build(),

                                streamingUrl);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                super.onPostExecute(s);
                playMedia(mediaId);
                dismissDialog();

            }
        }.execute();
    }

    private void playMedia(String mediaId){

        // The position is the item's index in MusicLibrary.getMediaItems, the same order
        // prepareQueue used to build the queue, and it is passed in the "position" extra.
        int clickedPosition = getClickedPosition(mediaId);

        Bundle bundle = new Bundle();
        bundle.putInt("position", clickedPosition);

        mMediaBrowserHelper.getTransportControls().playFromMediaId(mediaId, bundle);
    }

    /**
     * Does a linear, case-insensitive search for the id. For ids ["97", "98", "99"] and "99" it
     * returns 2; an id that is not found returns 0, the first item.
     */
    private int getClickedPosition(String mediaId){
        int position = 0;
        List<MediaBrowserCompat.MediaItem> mediaItems = MusicLibrary.getMediaItems();
        for(int i=0;i<mediaItems.size();i++) {

            String itemMediaId = mediaItems.get(i).getDescription().getMediaId();

            if (itemMediaId.equalsIgnoreCase(mediaId)) {

                position = i;
                break;
            }
        }
        return position;
    }


    /**
     * Each call creates a new dialog from the dialog_loading layout and stores it in popDialog, so
     * that dismissDialog closes the most recent one.
     */
    private void showLoadingDialog() {

        //Creating an AlertDialog builder
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view_dialog = inflater.inflate(R.layout.dialog_loading, null);

        //This will set the view to our dialog
        alert.setView(view_dialog);

        popDialog = alert.create();
        popDialog.show();
    }

    private void dismissDialog() {

        popDialog.dismiss();
    }
    private String getAlbumArtUri(String fileName){
        return "android.resource://com.music.radio.malayalam/drawable/" + fileName;
    }

}
