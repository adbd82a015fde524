/*
 * Requests travel from the screens' controllers into MediaSessionCallback, which edits mPlaylist
 * or calls play. play builds a fresh MediaPlayer for each station and reports each step through
 * setState, which connected controllers then see. mState mirrors the last reported state, so
 * onPlay and onPause act only from PAUSED or PLAYING. The session lives from onCreate to
 * onDestroy, and its published token is what lets browsers connect.
 */
package com.music.radio.malayalam.service;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.media.MediaBrowserServiceCompat;

import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves the station catalogue to the browsers of the screens and plays the session's queue.
 * The screens fill the queue (CLEAR_ALL, then addQueueItem) and pick an item by its "position";
 * its stream URL and metadata come from MusicLibrary's playing queue.
 */
public class MusicService extends MediaBrowserServiceCompat {

    private MediaSessionCompat mSession;
    /**
     * Queue ids are the list size at the time of insertion, so after CLEAR_ALL the items take ids
     * 0, 1 and 2 in order, and the position extra indexes this list.
     */
    private final List<MediaSessionCompat.QueueItem> mPlaylist = new ArrayList<>();
    private MediaPlayer mMediaPlayer;
    private int mState = PlaybackStateCompat.STATE_NONE;

    @Override
    public void onCreate() {
        super.onCreate();
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new MediaSessionCallback());
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_QUEUE_COMMANDS
                | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        setSessionToken(mSession.getSessionToken());
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    @Nullable
    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, @Nullable Bundle rootHints) {
        // Every client gets the same root; a null return would refuse the connection, and this
        // method never returns one.
        return new BrowserRoot(MusicLibrary.getRoot(), null);
    }

    /**
     * The catalogue may still have to be fetched, so the result is sent when it is ready. A
     * failed fetch sends null, which the browser reports as an error.
     */
    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull final Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The framework requires a Result to be sent or detached before this method returns, and
        // detaching lets the catalogue callback send it later. parentId is not checked, so any id
        // gets the whole list.
        result.detach();
        MusicLibrary.getMediaItems(this, new MusicLibrary.Callbacks() {
            @Override
            public void onMusicCatalogReady(boolean success) {
                result.sendResult(success ? MusicLibrary.getMediaItems() : null);
            }
        });
    }

    private void play(String mediaId) {
        // Only one player exists at a time, because any earlier stream is released before the new
        // one starts.
        releasePlayer();
        mSession.setActive(true);
        mSession.setMetadata(MusicLibrary.getMetadataWhenPlaying(mediaId));
        // The state stays BUFFERING until prepareAsync finishes and the prepared listener reports
        // PLAYING.
        setState(PlaybackStateCompat.STATE_BUFFERING);

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                mediaPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        });
        mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                releasePlayer();
                setState(PlaybackStateCompat.STATE_ERROR);
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            }
        });
        try {
            mMediaPlayer.setDataSource(MusicLibrary.getStreamingUrlFromQueue(mediaId));
            mMediaPlayer.prepareAsync();
        } catch (IOException | RuntimeException e) {
            releasePlayer();
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    private void setState(int state) {
        mState = state;
        // The state carries no playback position, only the state itself and a speed of 1.0.
        mSession.setPlaybackState(new PlaybackStateCompat.Builder()
                .setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 1.0f)
                .build());
    }

    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onCustomAction(String action, Bundle extras) {
            // Any other action name is ignored.
            if ("CLEAR_ALL".equals(action)) {
                mPlaylist.clear();
            }
        }

        @Override
        public void onAddQueueItem(MediaDescriptionCompat description) {
            mPlaylist.add(new MediaSessionCompat.QueueItem(description, mPlaylist.size()));
        }

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            // The mediaId argument is not used, and the queue item at the position extra picks the
            // station instead. A missing extra reads as 0, and a position past the end of the
            // queue throws IndexOutOfBoundsException.
            play(mPlaylist.get(extras.getInt("position")).getDescription().getMediaId());
        }

        /**
         * Plays the first station of the shown list whose title holds the query, whatever its
         * case.
         */
        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            // Matching is a case-blind substring test on each title, so the query "beats" matches
            // "Kerala Beats FM". When no title matches, nothing plays.
            for (MediaBrowserCompat.MediaItem item : MusicLibrary.getMediaItems()) {
                if (item.getDescription().getTitle().toString().toLowerCase().contains(query.toLowerCase())) {
                    String mediaId = item.getMediaId();
                    // play reads the stream URL from MusicLibrary's playing queue, so the matching
                    // station is added there first.
                    MusicLibrary.addPlayingQueueMediaItems(mediaId, MusicLibrary.getMetadata(mediaId), MusicLibrary.getMusicFilename(mediaId));
                    play(mediaId);
                    return;
                }
            }
        }

        @Override
        public void onPlay() {
            // Only a paused player resumes; a play request in any other state is ignored.
            if (mState == PlaybackStateCompat.STATE_PAUSED) {
                mMediaPlayer.start();
                setState(PlaybackStateCompat.STATE_PLAYING);
            }
        }

        @Override
        public void onPause() {
            if (mState == PlaybackStateCompat.STATE_PLAYING) {
                mMediaPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            // This drops the player entirely and sets mState to STOPPED, so a later onPlay does
            // nothing until a station is picked again.
            releasePlayer();
            setState(PlaybackStateCompat.STATE_STOPPED);
            mSession.setActive(false);
        }
    }
}
