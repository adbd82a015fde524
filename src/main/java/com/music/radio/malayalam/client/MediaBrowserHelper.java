/*
 * Keeps at most one browser connection per helper: onStart builds and connects a browser only when
 * none exists, and onStop drops both the controller and the browser, so the next onStart starts
 * fresh. Callbacks sit in mCallbackList apart from any connection. They may be registered before
 * connecting and are attached again on each later connection. The controller exists only from the
 * connect callback until onStop, and every call that uses it waits for that.
 */
package com.music.radio.malayalam.client;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;

import androidx.annotation.NonNull;
import androidx.media.MediaBrowserServiceCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins a screen to a MediaBrowserServiceCompat. onStart connects and onStop disconnects. Once
 * connected, a MediaControllerCompat is made from the session token, set on the activity, and
 * given the registered callbacks, which first hear the current metadata and state; then the
 * browser's root is subscribed to. Subclasses hear of both steps through onConnected and
 * onChildrenLoaded.
 */
public class MediaBrowserHelper {

    private final Context mContext;
    private final Class<? extends MediaBrowserServiceCompat> mMediaBrowserServiceClass;
    /**
     * Outlives each connection: onStop unregisters these from the controller but keeps them for
     * the next connect.
     */
    private final List<MediaControllerCompat.Callback> mCallbackList = new ArrayList<>();

    /**
     * Null before onStart and after onStop; the null check in onStart stops a second connect while
     * one is pending or open.
     */
    private MediaBrowserCompat mMediaBrowser;
    private MediaControllerCompat mMediaController;

    public MediaBrowserHelper(Context context, Class<? extends MediaBrowserServiceCompat> serviceClass) {
        mContext = context;
        mMediaBrowserServiceClass = serviceClass;
    }

    public void onStart() {
        if (mMediaBrowser == null) {
            mMediaBrowser = new MediaBrowserCompat(mContext,
                    new ComponentName(mContext, mMediaBrowserServiceClass),
                    new MediaBrowserConnectionCallback(), null);
            mMediaBrowser.connect();
        }
    }

    public void onStop() {
        // Callbacks are unregistered before the controller reference is dropped, so the old
        // controller no longer calls into them.
        if (mMediaController != null) {
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                mMediaController.unregisterCallback(callback);
            }
            mMediaController = null;
        }
        if (mMediaBrowser != null) {
            mMediaBrowser.disconnect();
            mMediaBrowser = null;
        }
    }

    /**
     * Null until connected and after onStop.
     */
    public MediaControllerCompat getMediaController() {
        return mMediaController;
    }

    /**
     * Needs a connection, since mMediaController is null before the connect callback and after
     * onStop.
     */
    public MediaControllerCompat.TransportControls getTransportControls() {
        return mMediaController.getTransportControls();
    }

    public void registerCallback(MediaControllerCompat.Callback callback) {
        mCallbackList.add(callback);
        // Before connecting, the callback only waits in the list, and the connection callback
        // attaches it later.
        if (mMediaController != null) {
            attach(callback);
        }
    }

    private void attach(MediaControllerCompat.Callback callback) {
        mMediaController.registerCallback(callback);
        // These pushes make a new listener show the current title and state at once instead of
        // waiting for the next change; either value may be null when nothing has played.
        callback.onMetadataChanged(mMediaController.getMetadata());
        callback.onPlaybackStateChanged(mMediaController.getPlaybackState());
    }

    protected void onConnected(@NonNull MediaControllerCompat mediaController) {
    }

    protected void onChildrenLoaded(@NonNull String parentId,
                                    @NonNull List<MediaBrowserCompat.MediaItem> children) {
    }

    private class MediaBrowserConnectionCallback extends MediaBrowserCompat.ConnectionCallback {
        @Override
        public void onConnected() {
            mMediaController = new MediaControllerCompat(mContext, mMediaBrowser.getSessionToken());
            // setMediaController takes an Activity, so a helper built on any other context skips
            // this step.
            if (mContext instanceof Activity) {
                MediaControllerCompat.setMediaController((Activity) mContext, mMediaController);
            }
            for (MediaControllerCompat.Callback callback : mCallbackList) {
                attach(callback);
            }
            // Subclasses hear of the connection after the callbacks have their first values and
            // before the root's children are asked for.
            MediaBrowserHelper.this.onConnected(mMediaController);

            mMediaBrowser.subscribe(mMediaBrowser.getRoot(), new MediaBrowserCompat.SubscriptionCallback() {
                @Override
                public void onChildrenLoaded(@NonNull String parentId,
                                             @NonNull List<MediaBrowserCompat.MediaItem> children) {
                    MediaBrowserHelper.this.onChildrenLoaded(parentId, children);
                }
            });
        }
    }
}
