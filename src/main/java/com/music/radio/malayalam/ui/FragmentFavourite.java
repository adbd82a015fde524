/*
 * Rows appear only when both the tab's views exist (isLoaded) and the landing screen reports its
 * children loaded. Otherwise the delayed check does nothing, and the next visibility change tries
 * again. notifyList keeps one backing list, favouriteList, which the adapter reads, so each
 * refresh clears and refills it instead of replacing it. The notify and span methods let the
 * landing screen update rows and columns from outside.
 */
package com.music.radio.malayalam.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.adapters.AdapterSongs;
import com.music.radio.malayalam.database.SQLiteHelper;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.utils.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab listing the favourite stations. Each time the tab becomes visible the favourites table is
 * read again into MusicLibrary's favourites, which the list then copies.
 */
public class FragmentFavourite extends Fragment {

    private Context context;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout rl_noItemsToPlaye;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * True from onCreateView until onDetach, and checked so that nothing is listed into views that
     * do not exist.
     */
    private boolean isLoaded = false;

    private AdapterSongs itemAdapter;
    /**
     * The adapter holds this same list object, so the list is refilled in place.
     */
    private List<MediaBrowserCompat.MediaItem> favouriteList = new ArrayList<MediaBrowserCompat.MediaItem>();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);

        // The column count is stored per tab, and with nothing stored the tab uses one column.
        int spanCount = ((ActivityLandingScreen) getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_FAVOURITES, Constants.SPAN_COUNT_ONE);

        progressBar = rootView.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = rootView.findViewById(R.id.rl_noItemsToPlaye);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        isLoaded = true;
        return rootView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        itemAdapter = null;
        // After detach the delayed check finds isLoaded false and skips listing, and the next
        // attach builds a new adapter.
        isLoaded = false;
        favouriteList.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // Hiding the tab does nothing; only becoming visible lists the favourites again.
        if (isVisibleToUser) {
            // Deferred like the other tabs, and listed only once the host has its children.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
                    if (isLoaded && ((ActivityLandingScreen) context).isChildrenLoaded()) {
                        notifyList();
                    }
                }
            }, 500);
        }
    }

    public void notifyList() {
        // The return value is not used, and the rows are copied from MusicLibrary right after, so
        // this call must come before the copy.
        new SQLiteHelper(context).getAllFavoriteFms();

        favouriteList.clear();
        favouriteList.addAll(MusicLibrary.getMediaItems());

        // With no favourites only the placeholder shows, and in either case the progress bar is
        // hidden.
        recyclerView.setVisibility(favouriteList.isEmpty() ? View.GONE : View.VISIBLE);
        rl_noItemsToPlaye.setVisibility(favouriteList.isEmpty() ? View.VISIBLE : View.GONE);
        progressBar.setVisibility(View.GONE);

        // A view that the pager made again has no adapter yet, so it is given one.
        if (itemAdapter != null && recyclerView.getAdapter() == itemAdapter) {
            itemAdapter.notifyDataSetChanged();
        } else {
            itemAdapter = new AdapterSongs(favouriteList, gridLayoutManager, (ActivityLandingScreen) getActivity());
            recyclerView.setAdapter(itemAdapter);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        // Before the first listing these do nothing, as no adapter exists yet.
        if (itemAdapter != null) {
            itemAdapter.notifyItemRangeChanged(positionStart, itemCount);
        }
    }

    public void notifyDataChanged() {
        if (itemAdapter != null) {
            itemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Requires the list to have been shown once, as itemAdapter is null before that.
     */
    public int getItemCount() {
        return itemAdapter.getItemCount();
    }

    /**
     * gridLayoutManager is made in onCreateView, so these need the view to exist; setSpanCount
     * changes only the columns and does not store the choice.
     */
    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    public void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }
}
