/*
 * Drives the single play/pause button from the session's state. The callback registered in
 * onCreate records whether the state is PLAYING, and a click sends pause or play to match. The
 * callback is registered before any connection exists, so the helper attaches it when onStart
 * connects, and it gets the current title, art and state right away.
 */
package com.music.radio.malayalam.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.client.MediaBrowserHelper;
import com.music.radio.malayalam.service.MusicService;

/**
 * The playing station in full: its art and title, with a button that pauses and resumes it. It
 * has a connection of its own to MusicService while it is visible.
 */
public class ActivityFullscreen extends AppCompatActivity {

    private MediaBrowserHelper mMediaBrowserHelper;
    private ImageView img_album_art;
    private ImageView trigger;
    private TextView textView;
    /**
     * True only while the last reported state is PLAYING; BUFFERING, PAUSED, a null state and
     * every other state count as not playing, so a tap then sends play.
     */
    private boolean mIsPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);

        img_album_art = findViewById(R.id.img_album_art);
        textView = findViewById(R.id.name);
        trigger = findViewById(R.id.playTrigger);
        trigger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mIsPlaying) {
                    // Transport controls exist only while the helper is connected, from onStart's
                    // connection until onStop.
                    mMediaBrowserHelper.getTransportControls().pause();
                } else {
                    mMediaBrowserHelper.getTransportControls().play();
                }
            }
        });

        mMediaBrowserHelper = new MediaBrowserHelper(this, MusicService.class);
        mMediaBrowserHelper.registerCallback(new MediaControllerCompat.Callback() {
            @Override
            public void onPlaybackStateChanged(PlaybackStateCompat state) {
                mIsPlaying = state != null && state.getState() == PlaybackStateCompat.STATE_PLAYING;
                trigger.setImageResource(mIsPlaying ? R.drawable.ic_pause : R.drawable.ic_play);
            }

            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                // A null metadata, as before anything has played, leaves the title and art as they
                // are.
                if (metadata != null) {
                    textView.setText(metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
                    img_album_art.setImageURI(Uri.parse(metadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI)));
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        mMediaBrowserHelper.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The helper disconnects on every stop, so the button works only while the screen is
        // started.
        mMediaBrowserHelper.onStop();
    }
}
