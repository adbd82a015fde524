/*
 * Each test drives a newly launched landing screen through Phone and uses Phone.until to wait for
 * catalogue loading, playback and recording to settle before it asserts. The titles, counts and
 * stream addresses it expects are fixed by the data the tests run against. The checks cover the
 * visible rows, the controller's playback state and metadata, stored preferences and favourites,
 * started intents and the recorded file.
 */
package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.radio.malayalam.database.SQLiteHelper;
import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.ActivityTagDetail;
import com.music.radio.malayalam.ui.ActivityTermsOfUse;
import com.music.radio.malayalam.ui.FragmentFavourite;
import com.music.radio.malayalam.ui.FragmentNews;
import com.music.radio.malayalam.ui.FragmentStation;
import com.music.radio.malayalam.ui.FragmentTags;
import com.music.radio.malayalam.utils.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the landing screen does after the start: the Stations tab's search and layout switch, the
 * favourites, the News and Tags tabs, the info pages and recording.
 */
@RunWith(RobolectricTestRunner.class)
public class LandingScreenTest {

    private ActivityLandingScreen landing;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        landing = Phone.launch().get();
    }

    @Test
    public void searchFiltersRowsByTitleAsTheUserTypes() throws Exception {
        Toolbar toolbar = landing.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.search).getActionView();
        RecyclerView rows = Phone.rows(landing, FragmentStation.class);

        // The filter follows the text as it changes, without a submit: "fm" leaves 2 of the 7
        // rows, "Kerala" leaves 1, and an empty query brings all 7 back.
        search.setQuery("fm", false);
        Phone.until(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("Kerala Beats FM", "Silent Valley FM"), Phone.titles(rows));

        search.setQuery("Kerala", false);
        Phone.until(() -> rows.getChildCount() == 1);
        assertEquals(Arrays.asList("Kerala Beats FM"), Phone.titles(rows));

        search.setQuery("", false);
        Phone.until(() -> rows.getChildCount() == 7);
    }

    @Test
    public void layoutItemSwitchesColumnsAndTheNextStartKeepsThem() throws Exception {
        // One tap moves the Stations tab from 1 to 3 columns and stores 3 under
        // span_count_stations, so a second launch opens with 3 columns, and a tap there goes back
        // to 1.
        shadowOf(landing).clickMenuItem(R.id.menu_switch_layout);
        RecyclerView rows = Phone.rows(landing, FragmentStation.class);
        assertEquals(3, ((GridLayoutManager) rows.getLayoutManager()).getSpanCount());
        assertEquals(3, PrefStore.with(landing).getIntegerData("span_count_stations", 1));

        ActivityLandingScreen next = Phone.launch().get();
        assertEquals(3, ((GridLayoutManager) Phone.rows(next, FragmentStation.class).getLayoutManager()).getSpanCount());
        // The new screen lists all 7 stations in the stored three columns.
        Phone.until(() -> Phone.rows(next, FragmentStation.class).getChildCount() == 7);

        shadowOf(next).clickMenuItem(R.id.menu_switch_layout);
        assertEquals(1, ((GridLayoutManager) Phone.rows(next, FragmentStation.class).getLayoutManager()).getSpanCount());
    }

    @Test
    public void heartsFillFavouritesWhichPlayAndEmptyAgain() throws Exception {
        RecyclerView stations = Phone.rows(landing, FragmentStation.class);
        // Hearts on rows 0 and 2 make Kerala Beats FM and Kochi Retro Radio the two favourites,
        // listed in that order.
        stations.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        stations.getChildAt(2).findViewById(R.id.img_favourite).performClick();

        RecyclerView favourites = Phone.showTab(landing, 0, FragmentFavourite.class);
        Phone.until(() -> favourites.getChildCount() == 2);
        assertEquals(Arrays.asList("Kerala Beats FM", "Kochi Retro Radio"), Phone.titles(favourites));

        // Tapping the second favourite must play Kochi Retro Radio's stream and reach PLAYING.
        favourites.getChildAt(1).performClick();
        Phone.until(() -> "http://kochi-retro.stub/stream/retro".equals(Phone.lastStream)
                && landing.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        // Once both hearts are cleared, going to tab 1 and back to tab 0 makes the tab list again;
        // with no favourites left the placeholder shows and the rows are hidden.
        favourites.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        favourites.getChildAt(1).findViewById(R.id.img_favourite).performClick();
        Phone.showTab(landing, 1, FragmentStation.class);
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(0).select();
        View empty = ((View) favourites.getParent()).findViewById(R.id.rl_noItemsToPlaye);
        Phone.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, favourites.getVisibility());
    }

    @Test
    public void newsTabListsMalayalamBulletinsByTheTitleRulesAndPlaysOne() throws Exception {
        RecyclerView news = Phone.showTab(landing, 2, FragmentNews.class);
        // Six bulletins are listed, in exactly this order.
        Phone.until(() -> news.getChildCount() == 6);
        assertEquals(Arrays.asList(
                "AIR Thiruvananthapuram-06:45 AM, 17 Dec 2026",
                "AIR Thiruvananthapuram-12:30 PM, 17 Dec 2026",
                "AIR Kozhikode-06:20 PM, 17 Dec 2026",
                "AIR National-07:25 PM to 07:35 PM, 17 Dec 2026",
                "AIR Morning Bulletin-17 Dec 2026",
                "Malayalam News Special"), Phone.titles(news));

        // Row 3 must play its own stream, and the name view must show the title's text before the
        // hyphen; the playing media id must also have album art in MusicLibrary.
        news.getChildAt(3).performClick();
        TextView name = landing.findViewById(R.id.name);
        Phone.until(() -> "http://audio.newsonair.stub/stream/national-1925".equals(Phone.lastStream)
                && landing.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && "AIR National".equals(name.getText().toString()));
        String mediaId = landing.getMediaControllerCompat().getMetadata().getDescription().getMediaId();
        assertNotNull(MusicLibrary.getAlbumBitmap(landing, mediaId));
    }

    @Test
    public void eachTabListsAgainWhenThePagerRemakesItsView() throws Exception {
        // This heart gives the Favourites tab a row to list each time it comes back.
        Phone.rows(landing, FragmentStation.class).getChildAt(0).findViewById(R.id.img_favourite).performClick();
        // The pager keeps one tab either side of the shown one, and makes the others' views again
        // when they come back. Each tab comes back here after its view was made again.
        List<Class<? extends Fragment>> tabs = Arrays.asList(
                FragmentFavourite.class, FragmentStation.class, FragmentNews.class, FragmentTags.class);
        for (int position : new int[]{0, 3, 0, 2, 3, 1, 0, 2}) {
            Phone.showTab(landing, position, tabs.get(position));
        }
    }

    @Test
    public void tagsTabListsTagsAndATagOpensStationsThatPlayAndTakeFavourites() throws Exception {
        RecyclerView tags = Phone.showTab(landing, 3, FragmentTags.class);
        // 19 tag rows are shown with duplicates kept: 90s, Devotional, Ghazal, Oldies, Recommended
        // and "Retro 70s, 80s" each appear twice.
        Phone.until(() -> tags.getChildCount() == 19);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Recommended", "Oldies", "Retro 70s, 80s", "90s", "New Songs", "Artists",
                "Ghazal", "Devotional", "90s", "Bhakti", "Devotional", "Film Songs", "Ghazal", "Melody", "Nature",
                "Oldies", "Recommended", "Retro 70s, 80s", "classical"), shown);

        // Row 13 is Melody; the tap starts ActivityTagDetail with that tag, and the test builds
        // that activity from the same intent.
        tags.getChildAt(13).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals("Melody", next.getStringExtra("tag"));
        ActivityTagDetail detail = Robolectric.buildActivity(ActivityTagDetail.class, next).setup().get();
        RecyclerView stations = detail.findViewById(R.id.recyclerView);
        Phone.until(() -> stations.getChildCount() == 2);
        // Melody holds two stations, and the second must play with its name shown and its album
        // art found.
        assertEquals(Arrays.asList("Malabar Melodies", "Kochi Retro Radio"), Phone.titles(stations));

        stations.getChildAt(1).performClick();
        Phone.until(() -> "http://kochi-retro.stub/stream/retro".equals(Phone.lastStream)
                && detail.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && "Kochi Retro Radio".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        String mediaId = detail.getMediaControllerCompat().getMetadata().getDescription().getMediaId();
        assertNotNull(MusicLibrary.getAlbumBitmap(detail, mediaId));

        // A heart on the detail screen stores the favourite, which the database then reports as
        // "1".
        stations.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        assertEquals("1", new SQLiteHelper(detail).checkWhetherFavoriteAdded("Malabar Melodies"));
    }

    @Test
    public void infoPagesOpenWithTheirTitleAndPage() {
        // The three arrays run in parallel: menu item i must open a page titled titles[i] that
        // loads pages[i] from the app's html assets, and the page's home button must finish it.
        int[] items = {R.id.menu_terms_of_use, R.id.menu_disclaimer, R.id.menu_app_info, R.id.menu_features};
        String[] titles = {"Terms Of Use", "Disclaimer", "Application Release Information", "Features"};
        String[] pages = {"LICENSE.html", "disclaimer.html", "app_info.html", "features.html"};
        for (int i = 0; i < items.length; i++) {
            shadowOf(landing).clickMenuItem(items[i]);
            Intent next = shadowOf(landing).getNextStartedActivity();
            ActivityTermsOfUse page = Robolectric.buildActivity(ActivityTermsOfUse.class, next).setup().get();
            assertEquals(titles[i], ((TextView) page.findViewById(R.id.title)).getText().toString());
            assertEquals("file:///android_asset/html/" + pages[i],
                    shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
            page.findViewById(R.id.img_home).performClick();
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void recordWritesThePlayingStreamUntilChosenAgain() throws Exception {
        // Recording starts only after the first station reaches PLAYING.
        Phone.rows(landing, FragmentStation.class).getChildAt(0).performClick();
        Phone.until(() -> landing.getMediaControllerCompat().getPlaybackState() != null
                && landing.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        File recording = new File(Environment.getExternalStorageDirectory(), "Arivu.mp3");
        shadowOf(landing).clickMenuItem(R.id.menu_record);
        // The first tap starts writing Arivu.mp3 on external storage, and the test waits until it
        // holds more than 50,000 bytes.
        Phone.until(() -> recording.length() > 50_000);
        shadowOf(landing).clickMenuItem(R.id.menu_record);
        // After the second tap and a one-second wait, the length must stay the same over another
        // half second, which shows writing has stopped.
        Thread.sleep(1000);
        long stopped = recording.length();
        Thread.sleep(500);
        assertEquals(stopped, recording.length());
        // The file must begin with the bytes served for the first station's stream.
        assertTrue(new String(java.nio.file.Files.readAllBytes(recording.toPath()), "UTF-8")
                .startsWith("audio of /stream/kerala-beats\n"));
    }
}
