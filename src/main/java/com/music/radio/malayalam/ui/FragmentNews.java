/*
 * Fetches Malayalam news bulletins from two RSS feeds and shows them as a grid of playable media
 * items. When the pager marks the page visible, a check runs 500 ms later and calls getNewsRadios,
 * but only if the view exists and the landing activity reports its children loaded. That task
 * clears the news entries in MusicLibrary and parses both feeds on a background thread into new
 * MusicLibrary entries. Back on the main thread it copies MusicLibrary.getMediaItems() into
 * newsList, then binds or refreshes the AdapterNews built over that list. onDetach resets the
 * adapter, the loaded flag and the list, so the next view starts from scratch.
 */
package com.music.radio.malayalam.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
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
import com.music.radio.malayalam.adapters.AdapterNews;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.utils.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FragmentNews extends Fragment  {


    /**
     * Set in onAttach. The delayed visibility check casts it to ActivityLandingScreen, and the
     * background task uses it for string resources, the package name and the drawable lookup.
     */
    private Context context;
    private GridLayoutManager gridLayoutManager;
    private RelativeLayout rl_noItemsToPlaye;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    /**
     * Set in onViewCreated and cleared in onDetach. The visibility check loads news only while it
     * is true, so a hint that arrives before the views exist does nothing.
     */
    private boolean isLoaded = false;


    /**
     * Null until the first load finishes and again after onDetach. The notify wrappers do nothing
     * while it is null.
     */
    private AdapterNews itemAdapter;
    /**
     * The list the adapter reads. It is emptied and refilled in place on each load and never
     * replaced, so the adapter always sees the same object.
     */
    private List<MediaBrowserCompat.MediaItem> newsList = new ArrayList<MediaBrowserCompat.MediaItem>();

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        this.context = context;
    }

    public FragmentNews() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_stations, container, false);
        Log.e("ACTIVITY ","onCreateView FragmentNews");
        // The column count comes from the stored news preference, with SPAN_COUNT_ONE passed as
        // the default.
        int spanCount = ((ActivityLandingScreen) getActivity()).getPrefStore().getIntegerData(Constants.SPAN_COUNT_NEWS,Constants.SPAN_COUNT_ONE);

        progressBar = rootView.findViewById(R.id.progressBar);
        rl_noItemsToPlaye = rootView.findViewById(R.id.rl_noItemsToPlaye);
        rl_noItemsToPlaye.setVisibility(View.GONE);
        recyclerView = rootView.findViewById(R.id.recyclerView);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled (true);
        // The manager is kept in a field so getSpanCount and setSpanCount can change the column
        // count later without building a new adapter.
        gridLayoutManager = new GridLayoutManager(getActivity(), spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);

        return rootView;
    }

    @Override
    public void onViewCreated(final View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        Log.e("ACTIVITY ","onViewCreated FragmentNews");

        rl_noItemsToPlaye.setVisibility(View.GONE);
        // Nothing is fetched here. The progress bar stays up until a load started by the
        // visibility hint finishes.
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

        // With these cleared, the next load after a new attach goes through setAdapter again.
        // getNewsRadios cannot run until onViewCreated sets isLoaded once more.
        itemAdapter = null;
        isLoaded = false;
        newsList.clear();

    }

    /**
     * The pager calls this on page changes. Only a true value starts any work.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);


        if (isVisibleToUser) {
            // A Handler built without a Looper argument posts to the calling thread's looper. The
            // check therefore runs 500 ms later, when the view and the activity's children may
            // have become ready.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This is set even when nothing is loaded, so the shared screen marker follows
                    // the page shown last, whatever its state.
                    Constants.currentScreen = Constants.CurrentScreen.NEWS;
                    // Both the view and the activity's data must be ready. Otherwise the hint is
                    // dropped and the list stays as it was.
                    if(isLoaded && ((ActivityLandingScreen)context).isChildrenLoaded())  {
                        getNewsRadios();
                    }
                }
            }, 500);
        }
    }








    /**
     * Each call starts a fresh fetch of both feeds. Network work happens in doInBackground, and
     * views are touched only in onPreExecute and onPostExecute, which run on the main thread.
     */
    private void getNewsRadios() {


        new AsyncTask<String, String, String>() {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Hides the old rows and the empty layout while the fetch runs, leaving only the
                // progress bar.
                rl_noItemsToPlaye.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                // Runs before any entries are added through MusicLibrary.addNewsMediaItems in
                // doInBackground.
                MusicLibrary.clearNews();
            }

            // Returns null in every case; results reach the UI only through what this method
            // stored in MusicLibrary. An IOException from either feed ends the parsing, and any
            // entries added before it stay in MusicLibrary.
            @Override
            protected String doInBackground(String... strings) {


                try {
                    // Jsoup fetches and parses the feed. The select calls below are CSS-style
                    // queries by element name.
                    Document document = Jsoup.connect("http://newsonair.nic.in/Regional_Audio_rss.aspx").get();
                    // Each RSS item element is one bulletin. Its title, its author and the url
                    // attribute of its enclosure are read below.
                    Elements elements = document.select("item");


                    for ( Element element : elements) {
                        String title = element.select("title").text();
                        String language = element.select("author").text();
                        // The enclosure url is the audio address, passed to MusicLibrary as the
                        // playable source.
                        String url = element.select("enclosure").first().attr("url");



                        // Only items whose author text contains "Malayalam" are kept. The match is
                        // case-sensitive and can occur anywhere in the text.
                        if(language.contains("Malayalam"))
                        {
                            // Title fields are dash-separated, and field 1 is not used. For
                            // "R-x-0645-d" the display title becomes "AIR R-06:45 AM, d". A time
                            // code matching none of the three known ones leaves the time empty,
                            // giving "AIR R-, d". A title with fewer than four fields is
                            // skipped.
                            String[] parts = title.split("-");
                            if (parts.length < 4) continue;
                            String radio = parts[0];
                            String time = parts[2];   // 0645
                            String date = parts[3];

                            String timeString = "";
                            if(time.contains("0645")){
                                timeString = "06:45 AM";
                            }
                            else if(time.contains("1230")){
                                timeString = "12:30 PM";
                            }
                            else if(time.contains("1820")){
                                timeString = "06:20 PM";
                            }

                            // With radio "R", a time code of "1230" and date "d", this gives "AIR
                            // R-12:30 PM, d".
                            String displayTitle = "AIR "+radio+"-"+timeString+", "+date;
                            String  drawableName = "air_national_news.png";
                            // Splitting on a literal dot gives ["air_national_news", "png"].
                            // Element 0, the name without its extension, is used both in the URI
                            // and in the getIdentifier lookup.
                            String[] drawable = drawableName.split("\\.");
                            // The URI is built from the running app's package name, unlike
                            // getAlbumArtUri, which uses a fixed package string.
                            String albumArtUri = "android.resource://" + context.getPackageName() + "/drawable/" + drawable[0];
                            // The ID is the hash of the display title, so two bulletins with
                            // identical titles get the same ID. Different titles can also share
                            // one, since String.hashCode is 32 bits.
                            String mediaID = String.valueOf(displayTitle.hashCode());

                            // The last two arguments are the drawable resource id and the audio
                            // url. getIdentifier returns 0 when no drawable of that name exists.
                            MusicLibrary.addNewsMediaItems(mediaID,
                                    new MediaMetadataCompat.Builder()
                                            .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                            .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                            .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, albumArtUri)
                                            .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, albumArtUri)
                                            .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
                                            .build(),
                                    context.getResources().getIdentifier( drawable[0], "drawable", context.getPackageName()), url);


                        }
                    }

                    // The national feed is fetched only after the regional loop finishes, reusing
                    // the same variables. If this fetch fails, the regional entries are kept.
                    document = Jsoup.connect("http://newsonair.nic.in/NSD_Audio_rss.aspx").get();
                     elements = document.select("item");


                    for ( Element element : elements) {
                        String title = element.select("title").text();
                        String language = element.select("author").text();
                        String url = element.select("enclosure").first().attr("url");

                        if(language.contains("Malayalam"))
                        {
                            // The number of dash fields decides the display. Four fields give a
                            // time range, two are shown with an "AIR " prefix, and any other count
                            // uses the raw title.
                            String[] parts = title.split("-");
                            if(parts.length == 4){
                                // Field 0 is not used here. For "x-1925-1935-d" the title becomes
                                // "AIR National-07:25 PM to 07:35 PM, d".
                                String from = parts[1];   // 1925
                                String till = parts[2];   // 1935
                                String date = parts[3];
                                String timeFrom = "";
                                String timeTill = "";
                                // Codes are matched with contains, so a field such as "19250"
                                // still maps to 07:25 PM. An unknown code leaves that time empty,
                                // giving for example "AIR National- to 07:35 PM, d".
                                if(from.contains("1925")){
                                    timeFrom = "07:25 PM";
                                }else if(from.contains("1250")){
                                    timeFrom = "12:50 PM";
                                }else if(from.contains("0725")){
                                    timeFrom = "07:25 AM";
                                }

                                if(till.contains("1935")){
                                    timeTill = "07:35 PM";
                                }else if(till.contains("1300")){
                                    timeTill = "01:00 PM";
                                }else if(till.contains("0735")){
                                    timeTill = "07:35 AM";
                                }

                                String displayTitle = "AIR National-"+timeFrom+" to "+timeTill+", "+date;

                                String  drawableName = "air_national_news.png";
                                String[] drawable = drawableName.split("\\.");
                                String mediaID = String.valueOf(displayTitle.hashCode());

                                MusicLibrary.addNewsMediaItems(mediaID,
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(drawable[0]))
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(drawable[0]))
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
                                                .build(),
                                        context.getResources().getIdentifier( drawable[0], "drawable", context.getPackageName()), url);

                            }else if(parts.length == 2){

                                // For the title "Morning-News" this gives "AIR Morning-News". The
                                // ID below hashes this prefixed title.
                                String displayTitle = "AIR "+parts[0]+"-"+parts[1];


                                String  drawableName = "air_national_news.png";
                                String[] drawable = drawableName.split("\\.");
                                String mediaID = String.valueOf(displayTitle.hashCode());

                                MusicLibrary.addNewsMediaItems(mediaID,
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(drawable[0]))
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(drawable[0]))
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, displayTitle)
                                                .build(),
                                        context.getResources().getIdentifier( drawable[0], "drawable", context.getPackageName()), url);




                            }else{

                                String  drawableName = "air_national_news.png";
                                String[] drawable = drawableName.split("\\.");
                                // Here the ID hashes the raw title, which is also shown unchanged.
                                // A title with one field, or with five or more, passes straight
                                // through.
                                String mediaID = String.valueOf(title.hashCode());

                                MusicLibrary.addNewsMediaItems(mediaID,
                                        new MediaMetadataCompat.Builder()
                                                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, mediaID)
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_GENRE, context.getString(R.string.language))
                                                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, getAlbumArtUri(drawable[0]))
                                                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, getAlbumArtUri(drawable[0]))
                                                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                                                .build(),
                                        context.getResources().getIdentifier( drawable[0], "drawable", context.getPackageName()), url);



                            }


                        }
                    }




                } catch (IOException e) {
                    // Only the stack trace is printed. The task still returns, and onPostExecute
                    // shows whatever MusicLibrary holds at that point.
                    e.printStackTrace();
                }


                return null;
            }

            @Override
            protected void onPostExecute(String result) {
                super.onPostExecute(result);

                // Empties newsList and signals the adapter first, so the items added below replace
                // the old rows rather than being appended after them.
                clearList();

                // This local name shadows the field. FragmentNews.this.newsList below refers to
                // the field that the adapter reads.
                List<MediaBrowserCompat.MediaItem> newsList = MusicLibrary.getMediaItems();



                // A null or empty result shows the empty-items layout in place of the list.
                if(newsList != null){
                    if(newsList.size() == 0){
                        recyclerView.setVisibility(View.GONE);
                        rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                    }else{
                        recyclerView.setVisibility(View.VISIBLE);
                        rl_noItemsToPlaye.setVisibility(View.GONE);
                    }
                }else{
                    recyclerView.setVisibility(View.GONE);
                    rl_noItemsToPlaye.setVisibility(View.VISIBLE);
                }

                progressBar.setVisibility(View.GONE);

                FragmentNews.this.newsList.addAll(newsList);
                // The first load creates the adapter over the field list. Later loads reuse it and
                // only notify, unless the pager has since made new views, which need it set again.
                if(itemAdapter != null && recyclerView.getAdapter() == itemAdapter){
                    Log.e("ADAPTER","notify NEWS");
                    itemAdapter.notifyDataSetChanged();
                }else{
                    Log.e("ADAPTER","setAdapter NEWS");
                    setAdapter();
                }






            }
        }.execute();

    }


    private String getAlbumArtUri(String albumArtResName) {
        return "android.resource://com.music.radio.malayalam/drawable/" + albumArtResName;
    }





    /**
     * Does nothing before the first adapter exists. Otherwise it reports the removal of all
     * current rows, then a change over the same range, and only then empties the list and shows
     * the progress bar in place of the list. The caller must refill the list and restore
     * visibility.
     */
    public void clearList() {
        if(itemAdapter != null){
            itemAdapter.notifyItemRangeRemoved(0, newsList.size());
            notifyItemRangeChanged(0, newsList.size());
            newsList.clear();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
        }


    }


    public void setAdapter(){

        // The adapter receives the field list and the layout manager. The cast requires the host
        // activity to be ActivityLandingScreen.
        this.itemAdapter = new AdapterNews(newsList,gridLayoutManager,(ActivityLandingScreen) getActivity());
        recyclerView.setAdapter(itemAdapter);
    }

    /**
     * Like the other notify methods, this does nothing while no adapter is set, so it can be
     * called before the first load.
     */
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
     * Requires an adapter, which exists only after a load has finished and before onDetach.
     */
    public int getItemCount() {
        return itemAdapter.getItemCount();
    }



    /**
     * Both span methods need onCreateView to have run, because the layout manager is created
     * there.
     */
    public int getSpanCount() {
        return gridLayoutManager.getSpanCount();
    }

    /**
     * Changes the column count of the existing grid without rebinding the adapter.
     */
    public void setSpanCount(int spanCount) {
        gridLayoutManager.setSpanCount(spanCount);
    }


    /**
     * Returns null before the first load and after onDetach.
     */
    public AdapterNews getItemAdapter() {
        return itemAdapter;
    }


}
