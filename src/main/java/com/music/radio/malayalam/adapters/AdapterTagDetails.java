/*
 * Shows media items in a RecyclerView as list rows or grid cells, picking the layout from the
 * GridLayoutManager's span count. Each bind looks up the item's metadata in MusicLibrary for its
 * title, artist text and image. It reads and toggles the favourite flag through SQLiteHelper. It
 * also asks the activity's MediaControllerCompat whether this item is the current one, and whether
 * it is playing or paused, to draw an equalizer indicator. A Filter narrows the items by title by
 * swapping mFilteredItems, which getItemCount and onBindViewHolder both read.
 */
package com.music.radio.malayalam.adapters;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.database.SQLiteHelper;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.ui.ActionBarCastActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AdapterTagDetails extends RecyclerView.Adapter<AdapterTagDetails.ItemViewHolder> implements Filterable {
    private ColorStateList colorStatePlaying;
    private static final int VIEW_TYPE_GRID = 1;
    private static final int VIEW_TYPE_LIST = 2;
    /**
     * These are adapter-local row states returned by getMediaItemState, kept apart from
     * PlaybackStateCompat codes, which getStateFromController maps onto them.
     */
    private static final int STATE_INVALID = -1;
    private static final int STATE_NONE = 0;
    private static final int STATE_PLAYABLE = 1;
    private static final int STATE_PAUSED = 2;
    private static final int STATE_PLAYING = 3;
    private List<MediaBrowserCompat.MediaItem> mItems;
    private List<MediaBrowserCompat.MediaItem> mFilteredItems;
    private GridLayoutManager mLayoutManager;
    private Typeface tf_medium, tf_normal;

    private ActionBarCastActivity mainActivity;
    private MediaControllerCompat controller;

    private SQLiteHelper db;

    public AdapterTagDetails(List<MediaBrowserCompat.MediaItem> mItems,
                             GridLayoutManager mLayoutManager, ActionBarCastActivity mainActivity) {

        this.mItems = mItems;
        // Both fields start out as the same list. Only the filter replaces mFilteredItems, and an
        // empty query points it back at mItems.
        this.mFilteredItems = mItems;
        this.mLayoutManager = mLayoutManager;
        this.mainActivity = mainActivity;

        // With a null activity, db, the accent colour, both typefaces and the controller all stay
        // null.
        if (mainActivity != null) {

            db = new SQLiteHelper(this.mainActivity);

            colorStatePlaying = ColorStateList.valueOf(this.mainActivity.getResources()
                    .getColor(R.color.colorAccent));
            tf_medium = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Medi.otf");
            tf_normal = Typeface.createFromAsset(this.mainActivity.getAssets(), "MetaPro-Norm.otf");
            // The controller is read once here, so every later state check uses this reference.
            controller = this.mainActivity.getMediaControllerCompat();
        }
    }

    @Override
    public int getItemViewType(int position) {

        // A span count of 1 gives list rows, and any other count, such as 2 or 3, gives grid
        // cells; every position gets the same type.
        return mLayoutManager.getSpanCount() == 1 ? VIEW_TYPE_LIST : VIEW_TYPE_GRID;
    }

    @Override
    public void onViewRecycled(@NonNull ItemViewHolder holder) {
        super.onViewRecycled(holder);
        // Hides the equalizer before reuse so a holder that showed a playing or paused item does
        // not carry that indicator to another item; text colours are not reset here.
        holder.img_equalizer.setVisibility(View.GONE);
    }

    @NonNull
    @Override
    public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The holder receives the same view type, so it looks up only the views that the inflated
        // layout contains.
        View itemLayoutView = viewType == VIEW_TYPE_LIST ?
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_list, parent, false) :
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_grid, parent, false);

        return new ItemViewHolder(itemLayoutView, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

        final MediaBrowserCompat.MediaItem item = mFilteredItems.get(position);
        final String mediaId = item.getDescription().getMediaId();

        // Returns null for ids MusicLibrary does not know; then the text, image, click listeners
        // and favourite icon are left untouched, and only the playback indicator below is updated.
        MediaMetadataCompat mediaMetadata = MusicLibrary.getMetadata(mediaId);

        final String fm_name, fm_image, currentFmStreamingUrl;

        if (mediaMetadata != null) {


            fm_name = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE);

            String language = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ARTIST);

            fm_image = mediaMetadata.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI);
            // The streaming URL is kept only for the favourite record written on click.
            currentFmStreamingUrl = MusicLibrary.getMusicFilename(mediaId);


            Picasso.get()
                    .load(fm_image)
                    .placeholder(R.drawable.ic_default)
                    .into(holder.img_fm_icon);

            holder.tv_fmName.setText(fm_name);

            // Grid holders have no language view, so the artist text is set only in list mode.
            if (getItemViewType(position) == VIEW_TYPE_LIST) {
                holder.tv_language.setText(language);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String clickedMediaID = item.getMediaId();
                    mainActivity.onClick(clickedMediaID);
                }
            });

            // Reset first because the holder may be reused from a favourite row, and the lookup
            // below may leave the icon unchanged.
            holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);

            try {
                String id = db.checkWhetherFavoriteAdded(fm_name);

                // A non-null, non-zero id counts as favourite, but only the value 1 switches the
                // icon to selected; for example, 2 leaves it unselected. An id that does not parse
                // as an integer throws, is caught below, and leaves the unselected icon.
                if (id != null && Integer.parseInt(id) != 0) {

                    if (Integer.parseInt(id) == 1) {

                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    }

                } else {
                    holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            // Toggles by re-reading the database on each click rather than trusting the icon: an
            // existing favourite is deleted, otherwise one is stored with flag 1 and the icon
            // bounces and turns selected. fm_name is the key for the lookup, the delete and the
            // add.
            holder.img_favourite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String id = db.checkWhetherFavoriteAdded(fm_name);

                    if (id != null && Integer.parseInt(id) != 0) {

                        db.deleteFavorite(fm_name);
                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_unselected);

                    } else {

                        db.addFavoriteFm(fm_name, fm_image, currentFmStreamingUrl, 1);

                        Animation myAnim = AnimationUtils.loadAnimation(mainActivity, R.anim.bounce);

                        // Use bounce interpolator with amplitude 0.2 and frequency 20
                        MyBounceInterpolator interpolator = new MyBounceInterpolator(0.2, 20);
                        myAnim.setInterpolator(interpolator);

                        holder.img_favourite.startAnimation(myAnim);

                        holder.img_favourite.setImageResource(R.drawable.ic_favorite_selected1);
                    }
                }
            });

        }

        // Computed for every bound row, including rows whose metadata was missing.
        int state = getMediaItemState(item.isPlayable(), mediaId);

        if (state == STATE_PLAYING) {

            // Grid cells tint the equalizer a fixed orange and leave the title colour alone, while
            // list rows tint it with the accent colour and turn both texts orange.
            if (getItemViewType(position) == VIEW_TYPE_GRID) {

                ColorStateList csl = ColorStateList.valueOf(Color.parseColor("#FF9800"));

                // The cast requires this resource to be an animation drawable, and start() begins
                // cycling its frames before it is set on the view.
                AnimationDrawable equalizerAnimation = (AnimationDrawable) ContextCompat.
                        getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);

                DrawableCompat.setTintList(equalizerAnimation, csl);

                equalizerAnimation.start();
                holder.img_equalizer.setImageDrawable(equalizerAnimation);

                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);

            } else {

                AnimationDrawable equalizerAnimation = (AnimationDrawable) ContextCompat.
                        getDrawable(mainActivity, R.drawable.ic_equalizer_white_36dp);

                DrawableCompat.setTintList(equalizerAnimation, colorStatePlaying);

                equalizerAnimation.start();
                holder.img_equalizer.setImageDrawable(equalizerAnimation);

                holder.img_equalizer.setVisibility(View.VISIBLE);
                holder.rl_equalizer.setVisibility(View.VISIBLE);

                holder.tv_fmName.setTextColor(Color.parseColor("#FF9800"));
                holder.tv_language.setTextColor(Color.parseColor("#FF9800"));
            }

        } else if (state == STATE_PAUSED) {

            // Paused shows a still equalizer frame tinted with the accent colour in both layouts
            // and leaves the text colours unchanged.
            Drawable pausedFrame = ContextCompat.getDrawable(mainActivity, R.drawable.ic_equalizer1_white_36dp);

            DrawableCompat.setTintList(pausedFrame, colorStatePlaying);

            holder.img_equalizer.setImageDrawable(pausedFrame);
            holder.img_equalizer.setVisibility(View.VISIBLE);
            holder.rl_equalizer.setVisibility(View.VISIBLE);

        } else if (state == STATE_PLAYABLE) {

            // Only playable rows reset the text to white and hide the equalizer, which clears the
            // indicator a rebound row may carry over from when it was playing.
            holder.img_equalizer.setVisibility(View.GONE);
            holder.tv_fmName.setTextColor(Color.parseColor("#FFFFFF"));
            // the grid layout has no language view
            if (holder.tv_language != null) {
                holder.tv_language.setTextColor(Color.parseColor("#FFFFFF"));
            }
        }
    }


    /**
     * Not playable gives STATE_NONE, playable but not the controller's current item gives
     * STATE_PLAYABLE, and the current item takes its state from getStateFromController.
     */
    public int getMediaItemState(boolean isPlayable, String mediaId) {
        int state = STATE_NONE;

        if (isPlayable) {
            state = STATE_PLAYABLE;

            if (isMediaItemPlaying(mediaId)) {
                state = getStateFromController();
            }
        }

        return state;
    }


    /**
     * Matches only the media id, ignoring case, against the controller's current metadata, and
     * does not check whether playback is running; with no controller or no metadata the result is
     * false.
     */
    public boolean isMediaItemPlaying(String mediaId) {
        if (controller != null && controller.getMetadata() != null) {
            String currentPlayingId = controller.getMetadata().getDescription().getMediaId();

            return currentPlayingId != null && currentPlayingId.equalsIgnoreCase(mediaId);
        }
        return false;
    }

    /**
     * Reads controller without a null check; getMediaItemState calls this only after
     * isMediaItemPlaying returned true, which needs a non-null controller. Any state other than
     * error or playing, such as buffering or stopped, becomes STATE_PAUSED.
     */
    public int getStateFromController() {
        PlaybackStateCompat pbState = controller.getPlaybackState();

        if (pbState == null ||
                pbState.getState() == PlaybackStateCompat.STATE_ERROR) {
            return STATE_NONE;
        } else if (pbState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            return STATE_PLAYING;
        } else {
            return STATE_PAUSED;
        }
    }

    @Override
    public int getItemCount() {
        return mFilteredItems.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                // Titles and the query are both lowercased before matching. For example,
                // "Radio" and "radio" both match a title "Club Radio".
                String charString = charSequence.toString().toLowerCase();
                // This runs on a worker thread, so the result is kept apart from mFilteredItems,
                // which the UI thread reads, until publishResults.
                List<MediaBrowserCompat.MediaItem> filtered;

                if (charString.isEmpty()) {

                    filtered = mItems;
                } else {

                    List<MediaBrowserCompat.MediaItem> filteredList = new ArrayList<>();

                    for (MediaBrowserCompat.MediaItem item : mItems) {

                        // Items whose title contains the query anywhere are kept, in their
                        // original order.
                        if (item.getDescription().getTitle().toString().toLowerCase().contains(charString)) {
                            filteredList.add(item);
                        }
                    }

                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the UI thread; replacing the list and then notifying makes getItemCount
                // and every visible row read the new list.
                mFilteredItems = (ArrayList<MediaBrowserCompat.MediaItem>) filterResults.values;

                notifyDataSetChanged();
            }
        };
    }

    /**
     * Holds one row's views; which fields get filled depends on the view type it was built with.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView img_fm_icon, img_equalizer, img_favourite;
        TextView tv_fmName, tv_language;
        RelativeLayout rl_equalizer;

        public ItemViewHolder(@NonNull View itemView, int viewType) {
            super(itemView);

            // List rows also have a language view in the normal typeface, while in grid cells
            // tv_language stays null, which onBindViewHolder checks before use.
            if (viewType == VIEW_TYPE_LIST) {
                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);

                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                tv_language = itemView.findViewById(R.id.tv_language);

                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);

                tv_language.setTypeface(tf_normal);

            } else {

                img_fm_icon = itemView.findViewById(R.id.img_fm_icon);
                img_equalizer = itemView.findViewById(R.id.img_equalizer);
                img_favourite = itemView.findViewById(R.id.img_favourite);

                tv_fmName = itemView.findViewById(R.id.tv_fmName);
                rl_equalizer = itemView.findViewById(R.id.rl_equalizer);

            }

            tv_fmName.setTypeface(tf_medium);
            // Selecting the title lets a marquee ellipsize, if the layout sets one, scroll the
            // text.
            tv_fmName.setSelected(true);
        }
    }

    /**
     * Maps animation time t to 1 - e^(-t/amplitude) * cos(frequency * t), a wave around 1 whose
     * swings shrink as t grows.
     */
    private class MyBounceInterpolator implements Interpolator {

        private double mAmplitude = 1;
        private double mFrequency = 10;

        MyBounceInterpolator(double amplitude, double frequency) {

            mAmplitude = amplitude;

            mFrequency = frequency;
        }

        public float getInterpolation(float time) {

            // With amplitude 0.2 and frequency 20, t = 0 gives -1 * 1 * 1 + 1 = 0, and t = 1 gives
            // about 1 - 0.0067 * 0.41, which is about 0.997.
            return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
        }
    }

}
