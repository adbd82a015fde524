package com.music.radio.malayalam.adapters;

import android.support.v4.media.MediaBrowserCompat;

import androidx.recyclerview.widget.GridLayoutManager;

import com.music.radio.malayalam.ui.ActivityLandingScreen;

import java.util.List;

/**
 * The station rows of the landing screen's tabs: the same rows, hearts and title filter as on
 * the tag detail screen, with taps going to the landing screen.
 */
public class AdapterSongs extends AdapterTagDetails {

    public AdapterSongs(List<MediaBrowserCompat.MediaItem> mItems,
                        GridLayoutManager mLayoutManager, ActivityLandingScreen mainActivity) {
        super(mItems, mLayoutManager, mainActivity);
    }
}
