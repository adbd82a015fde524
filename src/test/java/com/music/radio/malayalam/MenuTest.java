package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.media.session.PlaybackStateCompat;
import android.webkit.WebView;
import android.widget.TextView;

import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.ActivityTermsOfUse;
import com.music.radio.malayalam.ui.FragmentStation;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The landing screen's menu: the info pages open with their title and page and close from the
 * home icon; Record writes the playing stream into Arivu.mp3 until it is chosen again.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private ActivityLandingScreen landing;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        landing = Phone.launch().get();
    }

    @Test
    public void infoPagesOpenWithTheirTitleAndPage() {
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
        Phone.rows(landing, FragmentStation.class).getChildAt(0).performClick();
        Phone.until(() -> landing.getMediaControllerCompat().getPlaybackState() != null
                && landing.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING);

        File recording = new File(Environment.getExternalStorageDirectory(), "Arivu.mp3");
        shadowOf(landing).clickMenuItem(R.id.menu_record);
        Phone.until(() -> recording.length() > 50_000);
        shadowOf(landing).clickMenuItem(R.id.menu_record);
        Thread.sleep(500);
        long stopped = recording.length();
        Thread.sleep(500);
        assertEquals(stopped, recording.length());
        assertTrue(new String(java.nio.file.Files.readAllBytes(recording.toPath()), "UTF-8")
                .startsWith("audio of /stream/kerala-beats\n"));
    }
}
