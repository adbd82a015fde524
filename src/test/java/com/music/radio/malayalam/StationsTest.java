package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.FragmentStation;
import com.music.radio.malayalam.utils.PrefStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The Stations tab's menu: search filters the rows by title as the user types, and the layout
 * item switches between one and three columns, which the next start keeps.
 */
@RunWith(RobolectricTestRunner.class)
public class StationsTest {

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

        search.setQuery("fm", false);
        Phone.until(() -> rows.getChildCount() == 2);
        assertEquals(Arrays.asList("Kerala Beats FM", "Silent Valley FM"), Phone.titles(rows));

        search.setQuery("", false);
        Phone.until(() -> rows.getChildCount() == 7);
    }

    @Test
    public void layoutItemSwitchesColumnsAndTheNextStartKeepsThem() throws Exception {
        shadowOf(landing).clickMenuItem(R.id.menu_switch_layout);
        RecyclerView rows = Phone.rows(landing, FragmentStation.class);
        assertEquals(3, ((GridLayoutManager) rows.getLayoutManager()).getSpanCount());
        assertEquals(3, PrefStore.with(landing).getIntegerData("span_count_stations", 1));

        ActivityLandingScreen next = Phone.launch().get();
        assertEquals(3, ((GridLayoutManager) Phone.rows(next, FragmentStation.class).getLayoutManager()).getSpanCount());
        Phone.until(() -> Phone.rows(next, FragmentStation.class).getChildCount() == 7);

        shadowOf(next).clickMenuItem(R.id.menu_switch_layout);
        assertEquals(1, ((GridLayoutManager) Phone.rows(next, FragmentStation.class).getLayoutManager()).getSpanCount());
    }
}
