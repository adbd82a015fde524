/*
 * Shows a splash screen with two custom fonts, connects to the music service through a media
 * browser helper, and opens the landing screen only after the service has loaded its browsable
 * children. The inner helper subclass sets isChildrenLoaded in onChildrenLoaded, and
 * navigateToNextScreen polls that flag once a second on the main thread until it is set or the
 * screen is finishing. onStart and onStop forward to the helper. When the connection comes up, a
 * pending voice-search bundle, if present, is played once and then dropped.
 */
package com.music.radio.malayalam.ui;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.client.MediaBrowserHelper;
import com.music.radio.malayalam.service.MusicService;

import java.util.List;

public class ActivitySplashScreen extends AppCompatActivity {


    //Flag for finishing the splash screen only once the media browser has loaded its children
    private boolean isChildrenLoaded = false;

    private MediaBrowserHelper mMediaBrowserHelper;

    /**
     * Parameters for a pending play-from-search request; onConnected consumes them once and sets
     * the field back to null, so a later reconnect does not replay the same search.
     */
    private Bundle mVoiceSearchParams;
    /**
     * When true, onResume starts the polling check again on return to this screen.
     */
    private boolean isAdClicked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);

        // Both fonts are read from the app's assets folder; createFromAsset throws a
        // RuntimeException if the named file is not there.
        Typeface quotes_typeface = Typeface.createFromAsset(getAssets(), "aller_display.ttf");
        Typeface subquotes_typeface = Typeface.createFromAsset(getAssets(), "aller_bd.ttf");

        TextView tv_quotes = findViewById(R.id.tv_quotes);
        TextView tv_subquotes = findViewById(R.id.tv_subquotes);

        tv_quotes.setTypeface(quotes_typeface);
        tv_subquotes.setTypeface(subquotes_typeface);


        // The helper and its callback are set up in onCreate, before onStart forwards to the
        // helper.
        mMediaBrowserHelper = new MediaBrowserConnection(this);
        mMediaBrowserHelper.registerCallback(new MediaBrowserListener());

        // Runs the first check straight away; the flag is still false at this point, so this call
        // only schedules the next check one second later.
        navigateToNextScreen();
    }

    /**
     * Polls once a second and opens the landing screen only after onChildrenLoaded has set
     * isChildrenLoaded. Until that happens the check keeps rescheduling itself. Once the screen is
     * finishing, as after back, it does neither.
     */
    private void navigateToNextScreen(){


        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(isChildrenLoaded && !isFinishing()){
                    Intent mainIntent = new Intent(ActivitySplashScreen.this, ActivityLandingScreen.class);
                    ActivitySplashScreen.this.startActivity(mainIntent);
                    ActivitySplashScreen.this.finish();
                }else if(!isFinishing()){
                    // Check again after one second on the main thread, unless the user has left
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigateToNextScreen();
                        }
                    }, 1000);
                }
            }
        });


    }



    @Override
    public void onStart() {
        super.onStart();
        // The helper is started and stopped in step with this activity's onStart and onStop.
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mMediaBrowserHelper.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(isAdClicked){
            navigateToNextScreen();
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

            // For example, a bundle whose SearchManager.QUERY is "news" results in
            // playFromSearch("news", bundle) on the controller attached to this activity.
            if (mVoiceSearchParams != null) {
                // we have a pending search request
                String query = mVoiceSearchParams.getString(SearchManager.QUERY);
                MediaControllerCompat.getMediaController(ActivitySplashScreen.this).getTransportControls()
                        .playFromSearch(query, mVoiceSearchParams);

                mVoiceSearchParams = null;
            }
        }

        @Override
        protected void onChildrenLoaded(String parentId,
                                        List<MediaBrowserCompat.MediaItem> children) {
            super.onChildrenLoaded(parentId, children);

            // Any parentId sets the flag; the landing screen then opens on the next one-second
            // tick, not at once.
            isChildrenLoaded = true;
        }
    }

    /**
     * Each override is empty or only calls the superclass, so the splash screen takes no action on
     * playback, metadata, session or queue changes.
     */
    private class MediaBrowserListener extends MediaControllerCompat.Callback {
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat playbackState) {

        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat mediaMetadata) {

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

}
