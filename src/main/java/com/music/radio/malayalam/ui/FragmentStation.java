/*
 * Shows the station entries held in MusicLibrary as a grid, refreshed each time the pager makes
 * this page visible. A check runs 500 ms after a visible hint and marks STATIONS as the current
 * screen. Once the view exists and the landing activity reports its children loaded, it calls
 * notifyList. notifyList empties stationList through clearList, copies
 * MusicLibrary.getMediaItems() into it, toggles the list and the empty-items layout, and then
 * either binds a new AdapterSongs or notifies the existing one. onDetach drops the adapter and
 * empties the list, so the next view binds afresh.
 */
package com.music.radio.malayalam.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.R;
import com.music.radio.malayalam.adapters.AdapterSongs;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.utils.Constants;

import java.util.ArrayList;
import java.util.List;

public class FragmentStation extends Fragment  {


    private Context context;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout rl_noItemsToPlaye;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Set in onViewCreated and cleared in onDetach. The visibility check refreshes the list only
     * while it is true.
     */
    private boolean isLoaded = false;


    private AdapterSongs itemAdapter;
    /**
     * The list AdapterSongs is built over. It is refilled in place and never replaced.
     */
    private List<MediaBrowserCompat.MediaItem> stationList = new ArrayList<MediaBrowserCompat.MediaItem>();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public FragmentStation() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);
        Log.e("ACTIVITY ","onCreateView FragmentStation");

        // The column count comes from the stations preference, kept separate from the news one,
        // with SPAN_COUNT_ONE passed as the default.
        int spanCount = ((ActivityLandingScreen) getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_STATIONS,Constants.SPAN_COUNT_ONE);

        progressBar = rootView.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = rootView.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled (true);
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Log.e("ACTIVITY ","onViewCreated FragmentStation");

        rl_noItemsToPlaye.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        isLoaded = true;
    }


    @Override
    public void onStart() {
        super.onStart();}


    @Override
    public void onStop() {
        super.onStop();    }

    @Override
    public void onDetach() {
        super.onDetach();

        itemAdapter = null;
        isLoaded = false;
        stationList.clear();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is set even when the refresh is skipped, so the shared marker follows
                    // the page shown last.
                    Constants.currentScreen = Constants.CurrentScreen.STATIONS;
                    if(isLoaded && ((ActivityLandingScreen)context).isChildrenLoaded())  {
                        notifyList();
                    }
                }
            }, 500);
        }
    }








    /**
     * Runs synchronously and does no network work, reading MusicLibrary directly. It needs the
     * views from onCreateView to exist.
     */
    public void notifyList() {

        clearList();
        // This local list shadows the field. It is read first, and the field is then refilled from
        // it.
        List<MediaBrowserCompat.MediaItem> stationList = MusicLibrary.getMediaItems();

        if(stationList.size() == 0){
            recyclerView.setVisibility(View.GONE);
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

        this.stationList.addAll(stationList);

        // The first call creates the adapter over the field list. Later calls reuse it and only
        // notify, unless the pager has since made new views, which need it set again.
        if(itemAdapter != null && recyclerView.getAdapter() == itemAdapter){
            Log.e("ADAPTER","notify STATION");
            itemAdapter.notifyDataSetChanged();
        }else{
            Log.e("ADAPTER","setAdapter STATION");
            setAdapter();
        }


    }

    /**
     * Does nothing until an adapter exists. Otherwise it reports the removal of every row, empties
     * stationList and shows the progress bar in place of the list; notifyList then reverses this.
     */
    public void clearList() {
        if(itemAdapter != null){
            itemAdapter.notifyItemRangeRemoved(0, stationList.size());
            notifyItemRangeChanged(0, stationList.size());
            stationList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }


    }


    public void setAdapter(){

        this.itemAdapter = new AdapterSongs(stationList,gridLayoutManager,(ActivityLandingScreen)getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    public void notifyItemInserted(int position) {
        if(itemAdapter != null){
            itemAdapter.notifyItemInserted(position);
        }

    }

    public void notifyItemChanged(int position) {

        if(itemAdapter != null){
            itemAdapter.notifyItemChanged(position);
        }
    }

    public void notifyItemRangeChanged(int positionStart, int itemCount) {
        if(itemAdapter != null){
            itemAdapter.notifyItemRangeChanged(positionStart,itemCount);
        }


    }

    public void notifyDataChanged() {
        if(itemAdapter != null){
            itemAdapter.notifyDataSetChanged();
        }
    }




    /**
     * Requires an adapter, which exists only after notifyList has run and before onDetach.
     */
    public int getItemCount() {
        return itemAdapter.getItemCount();
    }



    /**
     * Needs onCreateView to have run, because the layout manager is created there.
     */
    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    public void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }


    public AdapterSongs getItemAdapter() {
        return itemAdapter;
    }


}
