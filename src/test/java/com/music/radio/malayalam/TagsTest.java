package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.media.session.PlaybackStateCompat;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.database.SQLiteHelper;
import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.ActivityTagDetail;
import com.music.radio.malayalam.ui.FragmentTags;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Tags tab lists the eight fixed tags, then the catalogue's tags in order; a tag opens its
 * stations, which play and take favourites there.
 */
@RunWith(RobolectricTestRunner.class)
public class TagsTest {

    private ActivityLandingScreen landing;

    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        landing = Phone.launch().get();
    }

    @Test
    public void tagsTabListsTagsAndATagOpensStationsThatPlayAndTakeFavourites() throws Exception {
        RecyclerView tags = Phone.showTab(landing, 3, FragmentTags.class);
        Phone.until(() -> tags.getChildCount() == 19);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            shown.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        assertEquals(Arrays.asList("Recommended", "Oldies", "Retro 70s, 80s", "90s", "New Songs", "Artists",
                "Ghazal", "Devotional", "90s", "Bhakti", "Devotional", "Film Songs", "Ghazal", "Melody", "Nature",
                "Oldies", "Recommended", "Retro 70s, 80s", "classical"), shown);

        tags.getChildAt(13).performClick();
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals("Melody", next.getStringExtra("tag"));
        ActivityTagDetail detail = Robolectric.buildActivity(ActivityTagDetail.class, next).setup().get();
        RecyclerView stations = detail.findViewById(R.id.recyclerView);
        Phone.until(() -> stations.getChildCount() == 2);
        assertEquals(Arrays.asList("Malabar Melodies", "Kochi Retro Radio"), Phone.titles(stations));

        stations.getChildAt(1).performClick();
        Phone.until(() -> "http://kochi-retro.stub/stream/retro".equals(Phone.lastStream)
                && detail.getMediaControllerCompat().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING
                && "Kochi Retro Radio".equals(((TextView) detail.findViewById(R.id.name)).getText().toString()));
        String mediaId = detail.getMediaControllerCompat().getMetadata().getDescription().getMediaId();
        assertNotNull(MusicLibrary.getAlbumBitmap(detail, mediaId));

        stations.getChildAt(0).findViewById(R.id.img_favourite).performClick();
        assertEquals("1", new SQLiteHelper(detail).checkWhetherFavoriteAdded("Malabar Melodies"));
    }
}
