/*
 * Shows a single-column list of tag labels: eight fixed labels first, then the sorted tags from
 * Constants.tag. A visible hint posts a check 500 ms later that marks TAGS as the current screen.
 * Once the view exists and the landing activity reports its children loaded, notifyList rebuilds
 * the list and binds or refreshes an AdapterTags over it. onDetach drops the adapter and empties
 * the list.
 */
package com.music.radio.malayalam.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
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
import com.music.radio.malayalam.adapters.AdapterTags;
import com.music.radio.malayalam.utils.Constants;

import java.util.ArrayList;
import java.util.Collections;

public class FragmentTags extends Fragment {

    private Context context;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout rl_noItemsToPlaye;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private boolean isLoaded = false;

    private AdapterTags itemAdapter;
    /**
     * Created on the first notifyList call and null until then, which is why onDetach checks it
     * before clearing.
     */
    private ArrayList<String> sortedTag;

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public FragmentTags() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);
        Log.e("ACTIVITY ","onCreateView FragmentTags");

        progressBar = rootView.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = rootView.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled (true);
        // The column count is fixed at SPAN_COUNT_ONE here, and no preference is read.
        gridLayoutManager = new GridLayoutManager(getActivity(), Constants.SPAN_COUNT_ONE);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Log.e("ACTIVITY ","onViewCreated FragmentTags");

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
        if(sortedTag != null){
            sortedTag.clear();
        }

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Constants.currentScreen = Constants.CurrentScreen.TAGS;
                    // The same readiness rule as the other pages applies: a hint that comes before
                    // the view exists or before the activity's children load is dropped.
                    if(isLoaded && ((ActivityLandingScreen)context).isChildrenLoaded())
                    {
                        notifyList();
                    }
                }
            }, 500);
        }
    }

    private void notifyList() {
        // The tags are copied before sorting so Constants.tag keeps its own order. Sorting uses
        // natural String order, so uppercase letters come before lowercase. Once made, the list
        // is refilled in place, as the adapter holds it.
        if(sortedTag == null){
            sortedTag = new ArrayList();
        }
        sortedTag.clear();
        sortedTag.addAll(Constants.tag);
        Collections.sort(sortedTag);

        // Inserting at indexes 0 to 7 in turn puts the eight fixed labels first, in this order,
        // ahead of the sorted tags. With tags "b" and "A" the list ends "Devotional, A, b". A tag
        // equal to a fixed label appears twice.
        sortedTag.add(0,"Recommended");
        sortedTag.add(1,"Oldies");
        sortedTag.add(2,"Retro 70s, 80s");
        sortedTag.add(3,"90s");
        sortedTag.add(4,"New Songs");
        sortedTag.add(5,"Artists");
        sortedTag.add(6,"Ghazal");
        sortedTag.add(7,"Devotional");

        if(sortedTag.size() == 0){
            recyclerView.setVisibility(View.GONE);
            rl_noItemsToPlaye.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            rl_noItemsToPlaye.setVisibility(View.GONE);
        }

        progressBar.setVisibility(View.GONE);

        // A view that the pager made again has no adapter yet, so it is given one.
        if(itemAdapter != null && recyclerView.getAdapter() == itemAdapter){
            Log.e("ADAPTER","notify TAGS");
            itemAdapter.notifyDataSetChanged();
        }else{
            Log.e("ADAPTER","setAdapter TAGS");
            setAdapter();
        }

    }

    private void setAdapter(){

        // The adapter receives sortedTag itself and the attached context cast to
        // ActivityLandingScreen, so the host must be that activity.
        this.itemAdapter = new AdapterTags(sortedTag,(ActivityLandingScreen)context);
        recyclerView.setAdapter(itemAdapter);   }
}
