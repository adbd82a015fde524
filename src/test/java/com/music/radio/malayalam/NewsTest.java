package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.FragmentNews;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The News tab reads both feeds, keeps the Malayalam items with the titles its rules build, and
 * plays one, the mini player showing the part of the title before '-'.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    private ActivityLandingScreen landing;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        landing = Phone.launch().get();
    }

    @Test
    public void newsTabListsMalayalamBulletinsByTheTitleRulesAndPlaysOne() throws Exception {
        RecyclerView news = Phone.showTab(landing, 2, FragmentNews.class);
        Phone.until(() -> news.getChildCount() == 6);
        assertEquals(Arrays.asList(
                "AIR Thiruvananthapuram-06:45 AM, 17 Dec 2026",
                "AIR Thiruvananthapuram-12:30 PM, 17 Dec 2026",
                "AIR Kozhikode-06:20 PM, 17 Dec 2026",
                "AIR National-07:25 PM to 07:35 PM, 17 Dec 2026",
                "AIR Morning Bulletin-17 Dec 2026",
                "Malayalam News Special"), Phone.titles(news));

        news.getChildAt(3).performClick();
        TextView name = landing.findViewById(R.id.name);
        Phone.until(() -> "http://audio.newsonair.stub/stream/national-1925".equals(Phone.lastStream)
                && landing.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && "AIR National".equals(name.getText().toString()));
        String mediaId = landing.getMediaControllerCompat().getMetadata().getDescription().getMediaId();
        assertNotNull(MusicLibrary.getAlbumBitmap(landing, mediaId));
    }
}
