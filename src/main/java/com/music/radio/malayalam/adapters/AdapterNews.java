package com.music.radio.malayalam.adapters;

import android.support.v4.media.MediaBrowserCompat;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;

import com.music.radio.malayalam.ui.ActivityLandingScreen;

import java.util.List;

/**
 * The bulletin rows of the News tab. They play like station rows but are no stations, so they
 * have no favourite heart.
 */
public class AdapterNews extends AdapterTagDetails {

    public AdapterNews(List<MediaBrowserCompat.MediaItem> mItems,
                       GridLayoutManager mLayoutManager, ActivityLandingScreen mainActivity) {
        super(mItems, mLayoutManager, mainActivity);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        holder.img_favourite.setVisibility(View.GONE);
    }
}
