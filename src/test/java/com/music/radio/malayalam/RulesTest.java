/*
 * Exercises app classes directly, with no screen launched: each test builds its object on the
 * Robolectric application and checks what comes back. MusicLibrary's lookups depend on the statics
 * Constants.currentScreen and playingScreen, so that test sets one of them before each lookup. It
 * also clears the favourite and news lists at its start and end, so its items do not leak into
 * other tests in the same JVM.
 */
package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View.MeasureSpec;

import com.music.radio.malayalam.customviews.SquareImageView;
import com.music.radio.malayalam.database.SQLiteHelper;
import com.music.radio.malayalam.pojo.Shoutcast;
import com.music.radio.malayalam.service.contentcatalogs.MusicLibrary;
import com.music.radio.malayalam.utils.Constants;
import com.music.radio.malayalam.utils.PrefStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The rules the screens rest on: SquareImageView's measuring, PrefStore's typed values, the
 * favourites table and MusicLibrary's per-screen lookups.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Measures a fresh view with the given specs and returns WIDTHxHEIGHT, so each case is a
     * single string comparison.
     */
    private static String measured(int widthSpec, int heightSpec) {
        SquareImageView view = new SquareImageView(RuntimeEnvironment.getApplication());
        view.measure(widthSpec, heightSpec);
        return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
    }

    @Test
    public void squareImageViewHeightFollowsAFixedWidthCappedByAtMost() {
        // With the width fixed at 300, the height follows it unless the height spec limits it:
        // AT_MOST 200 caps the square's 300 at 200, and EXACTLY 100 overrides it outright.
        int width300 = MeasureSpec.makeMeasureSpec(300, MeasureSpec.EXACTLY);
        assertEquals("300x300", measured(width300, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)));
        assertEquals("300x200", measured(width300, MeasureSpec.makeMeasureSpec(200, MeasureSpec.AT_MOST)));
        assertEquals("300x100", measured(width300, MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY)));
    }

    @Test
    public void prefStoreKeepsEachType() {
        PrefStore store = PrefStore.with(context);
        store.setStringData("s", "text");
        // Five billion is outside the int range, so a long that passed through an int would come
        // back wrong.
        store.setLongData("l", 5_000_000_000L);
        store.setBooleanData("b", true);
        store.setIntegerData("i", 3);
        assertEquals("text", store.getStringData("s", null));
        assertEquals(Long.valueOf(5_000_000_000L), store.getLongData("l", 0L));
        assertEquals(true, store.getBooleanData("b", false));
        assertEquals(3, store.getIntegerData("i", 1));
        // An absent key yields the default passed in.
        assertEquals(1, store.getIntegerData("missing", 1));
    }

    @Test
    public void favouritesTableAddsReadsUpdatesAndDeletes() {
        SQLiteHelper db = new SQLiteHelper(context);
        // One FM is stored with an empty icon name, which reads back below as ic_default.png.
        db.addFavoriteFm("One FM", "", "http://one/stream", 1);
        db.addFavoriteFm("Two FM", "two.png", "http://two/stream", 1);
        // The check returns a string: "1" here for a stored name, and null for a name that is not
        // stored.
        assertEquals("1", db.checkWhetherFavoriteAdded("One FM"));
        assertNull(db.checkWhetherFavoriteAdded("Three FM"));
        // Both count methods agree on the same two rows here.
        assertEquals(2, db.getFavoriteFmCount());
        assertEquals(2, db.getFavouriteCount());

        // Keyed by station name, this replaces the stream URL and the icon together.
        db.updateStreamingUrl("Two FM", "http://two/new", "two-new.png");
        // Rows come back in insertion order here: One FM at 0 and Two FM at 1.
        List<Shoutcast> all = db.getAllFavoriteFm();
        assertEquals("ic_default.png", all.get(0).getIcon_name());
        assertEquals("http://two/new", all.get(1).getStreaming_url());
        assertEquals("two-new.png", all.get(1).getIcon_name());

        // Deleting by name leaves the other row; deleteAllFavorite then empties the table.
        db.deleteFavorite("One FM");
        assertEquals(1, db.getFavoriteFmCount());
        db.deleteAllFavorite();
        assertEquals(0, db.getFavouriteCount());
    }

    @Test
    public void musicLibraryLooksUpByScreen() {
        MediaMetadataCompat favourite = new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "rules-favourite").build();
        // The ic_radio drawable's id gives the favourite an image that getAlbumBitmap can load;
        // the news item gets 0, which names no resource.
        int radio = context.getResources().getIdentifier("ic_radio", "drawable", context.getPackageName());
        MusicLibrary.clearFavourite();
        MusicLibrary.clearNews();
        MusicLibrary.addFavouriteMediaItems("rules-favourite", favourite, radio, "http://favourite/stream");
        MusicLibrary.addNewsMediaItems("rules-news", favourite, 0, "http://news/stream");

        // On FAVOURITES every lookup reads the favourites list, which holds only the one item
        // added above, and getMetadata hands back the very instance stored.
        Constants.currentScreen = Constants.CurrentScreen.FAVOURITES;
        assertEquals(1, MusicLibrary.getMediaItems().size());
        assertSame(favourite, MusicLibrary.getMetadata("rules-favourite"));
        assertEquals("http://favourite/stream", MusicLibrary.getMusicFilename("rules-favourite"));
        // On NEWS only news ids resolve, so the favourite's id gives null.
        Constants.currentScreen = Constants.CurrentScreen.NEWS;
        assertNull(MusicLibrary.getMusicFilename("rules-favourite"));
        assertEquals("http://news/stream", MusicLibrary.getMusicFilename("rules-news"));
        // STATIONS and TAGS share one list object, and the favourite's id is not in it.
        Constants.currentScreen = Constants.CurrentScreen.STATIONS;
        List<?> stations = MusicLibrary.getMediaItems();
        Constants.currentScreen = Constants.CurrentScreen.TAGS;
        assertSame(stations, MusicLibrary.getMediaItems());
        assertNull(MusicLibrary.getMetadata("rules-favourite"));

        // getAlbumBitmap picks its list by playingScreen, not currentScreen: the favourite's id
        // finds its drawable under FAVOURITES and nothing under NEWS.
        Constants.playingScreen = Constants.PlayingScreen.FAVOURITES;
        assertNotNull(MusicLibrary.getAlbumBitmap(context, "rules-favourite"));
        Constants.playingScreen = Constants.PlayingScreen.NEWS;
        assertNull(MusicLibrary.getAlbumBitmap(context, "rules-favourite"));
        MusicLibrary.clearFavourite();
        MusicLibrary.clearNews();
    }
}
