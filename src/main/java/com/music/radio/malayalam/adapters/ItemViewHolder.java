/*
 * Holds the single tag text view of a row_tag_list row for AdapterTags; the view type argument is
 * accepted but never read.
 */
package com.music.radio.malayalam.adapters;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.R;

class ItemViewHolder extends RecyclerView.ViewHolder {
    TextView tv_tag;

    public ItemViewHolder(@NonNull View itemView, int viewType) {
        super(itemView);

        tv_tag = itemView.findViewById(R.id.tv_tag);
    }
}
