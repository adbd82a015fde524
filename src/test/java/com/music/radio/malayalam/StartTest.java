/*
 * Both tests start from Phone.setUp. The first launches through Phone.launch, which already waits
 * until the Stations list has rows, then gathers tab texts and row texts into one printed listing
 * before checking the selected tab and the station titles in order. The second builds only the
 * splash screen, backs out of it, and checks that nothing was started once the main looper has no
 * task left.
 */
package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.ActivitySplashScreen;
import com.music.radio.malayalam.ui.FragmentStation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/**
 * The start: the launcher ends on the landing screen with every catalogue station listed. It
 * prints what the landing screen shows, so it is also the way to start the app here.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
    }

    @Test
    public void launcherOpensLandingScreenListingEveryStation() throws Exception {
        ActivityLandingScreen landing = Phone.launch().get();

        TabLayout tabs = landing.findViewById(R.id.tabs);
        StringBuilder shown = new StringBuilder("Tabs:");
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Marks the selected tab so the printed listing shows which tab opened.
            shown.append(' ').append(tabs.getTabAt(i).getText()).append(tabs.getSelectedTabPosition() == i ? " (showing)" : "");
        }
        RecyclerView rows = Phone.rows(landing, FragmentStation.class);
        shown.append("\nStations:");
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each row's name and language come from that row's own views, one line per station.
            shown.append("\n  ").append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_fmName)).getText())
                    .append(" | ").append(((TextView) rows.getChildAt(i).findViewById(R.id.tv_language)).getText());
        }
        System.out.println(shown);

        // The landing screen opens with the tab at index 1 selected, not the first tab.
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals(Arrays.asList("Kerala Beats FM", "Malabar Melodies", "Kochi Retro Radio", "Thrissur 90s Hits",
                "Guruvayur Bhakti", "Ghazal Nights", "Silent Valley FM"), Phone.titles(rows));
    }

    @Test
    public void backOnTheSplashScreenEndsItsWaitAndOpensNothing() throws Exception {
        // setup() runs create, start and resume, so the splash screen's wait is already scheduled
        // when back is pressed.
        ActivityController<ActivitySplashScreen> splash = Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();

        // A next scheduled time of zero means no task remains queued on the main looper, so any
        // delayed launch has either run or been removed before the check below.
        Phone.until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
