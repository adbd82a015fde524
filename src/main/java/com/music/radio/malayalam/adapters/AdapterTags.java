/*
 * Shows a list of tag strings, one row_tag_list row each, in the order given, and hands the tapped
 * tag to the landing screen's onTagClick. The medium typeface is loaded once from assets in the
 * constructor and applied to the label on every bind.
 */
package com.music.radio.malayalam.adapters;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.ui.ActivityLandingScreen;

import java.util.ArrayList;

/**
 * Binds to the package-level ItemViewHolder, not the nested one in AdapterTagDetails, so only the
 * tag text view is available.
 */
public class AdapterTags extends RecyclerView.Adapter<ItemViewHolder> {

    private Typeface tf_medium;
    private ArrayList<String> sortedTag;
    private ActivityLandingScreen activityLandingScreen;

    public AdapterTags(ArrayList<String> sortedTag, ActivityLandingScreen activityLandingScreen) {
        this.activityLandingScreen = activityLandingScreen;
        this.sortedTag = sortedTag;

        tf_medium = Typeface.createFromAsset(this.activityLandingScreen.getAssets(), "MetaPro-Medi.otf");
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemLayoutView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_tag_list, parent, false);
        return new ItemViewHolder(itemLayoutView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {
        String tag = sortedTag.get(position);

        holder.tv_tag.setText(tag);
        holder.tv_tag.setTypeface(tf_medium);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity receives the tag string captured at bind time, not a position.
                activityLandingScreen.onTagClick(tag);
            }
        });
    }

    @Override
    public int getItemCount() {
        return sortedTag.size();
    }
}
