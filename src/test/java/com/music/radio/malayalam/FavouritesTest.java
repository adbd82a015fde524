package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;

import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.FragmentFavourite;
import com.music.radio.malayalam.ui.FragmentStation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * Favourites: the heart on a station's row adds it, the Favorites tab lists and plays what was
 * added, and once every heart is taken away the tab shows its empty view.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    private ActivityLandingScreen landing;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        landing = Phone.launch().get();
    }

    @Test
    public void heartsFillFavouritesWhichPlayAndEmptyAgain() throws Exception {
        RecyclerView stations = Phone.rows(landing, FragmentStation.class);
        stations.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        stations.getChildAt(2).findViewById(R.id.img_favourite).performClick();

        RecyclerView favourites = Phone.showTab(landing, 0, FragmentFavourite.class);
        Phone.until(() -> favourites.getChildCount() == 2);
        assertEquals(Arrays.asList("Kerala Beats FM", "Kochi Retro Radio"), Phone.titles(favourites));

        favourites.getChildAt(1).performClick();
        Phone.until(() -> "http://kochi-retro.stub/stream/retro".equals(Phone.lastStream)
                && landing.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        favourites.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        favourites.getChildAt(1).findViewById(R.id.img_favourite).performClick();
        Phone.showTab(landing, 1, FragmentStation.class);
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(0).select();
        View empty = ((View) favourites.getParent()).findViewById(R.id.rl_noItemsToPlaye);
        Phone.until(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, favourites.getVisibility());
    }
}
