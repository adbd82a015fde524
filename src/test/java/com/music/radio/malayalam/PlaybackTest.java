/*
 * Drives the landing screen as a user would and checks playback through two signals: the media
 * controller's playback state, and Phone.lastStream, the URL that media decoding was last asked to
 * open. setUp runs Phone.setUp before each launch, so every test starts with the service bound,
 * the statics reset and the Stations list filled. Rows are tapped by position, which follows the
 * catalogue order that StartTest asserts. Results are awaited with Phone.until because playback
 * moves on only as the main looper runs.
 */
package com.music.radio.malayalam;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.provider.MediaStore;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.music.radio.malayalam.host.Phone;
import com.music.radio.malayalam.ui.ActivityFullscreen;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.FragmentStation;
import com.music.radio.malayalam.utils.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Playing from the Stations tab: the service plays the tapped station's stream, the mini player,
 * the row and the full-screen player follow it, and both players pause and resume it.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

    /**
     * Kept beside the activity so the search test can drive its lifecycle and hand it a new
     * intent.
     */
    private ActivityController<ActivityLandingScreen> controller;
    private ActivityLandingScreen landing;
    private RecyclerView rows;

    /**
     * Phone.setUp must come before the launch, because it binds MusicService and points the
     * catalogue at the localhost server that the launch reads.
     */
    @Before
    public void setUp() throws Exception {
        Phone.setUp();
        controller = Phone.launch();
        landing = controller.get();
        rows = Phone.rows(landing, FragmentStation.class);
    }

    /**
     * A session that has published no state yet gives null; mapping that to STATE_NONE keeps the
     * polling lambdas from throwing.
     */
    private int state() {
        PlaybackStateCompat state = landing.getMediaControllerCompat().getPlaybackState();
        return state == null ? PlaybackStateCompat.STATE_NONE : state.getState();
    }

    /**
     * Both parts are needed, because right after a switch the state may still read PLAYING for the
     * old stream; only the URL tells the new one apart.
     */
    private void playing(String stream) throws InterruptedException {
        Phone.until(() -> stream.equals(Phone.lastStream) && state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void tapPlaysEachStationAndMiniPlayerPausesAndResumes() throws Exception {
        TextView name = landing.findViewById(R.id.name);

        // In catalogue order, row 1 is Malabar Melodies and row 5 further down is Ghazal Nights.
        rows.getChildAt(1).performClick();
        playing("http://malabar.stub/stream/melodies");
        assertEquals("Malabar Melodies", name.getText().toString());
        assertEquals(View.VISIBLE, landing.findViewById(R.id.sub_player).getVisibility());
        // This is waited for rather than asserted, so the list gets looper time to mark the
        // playing row.
        Phone.until(() -> rows.getChildAt(1).findViewById(R.id.img_equalizer).getVisibility() == View.VISIBLE);

        rows.getChildAt(5).performClick();
        playing("http://ghazal-nights.stub/stream/ghazal");
        assertEquals("Ghazal Nights", name.getText().toString());

        // The same trigger toggles: the first click pauses the playing stream and the second
        // resumes it.
        landing.findViewById(R.id.playTrigger).performClick();
        Phone.until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        landing.findViewById(R.id.playTrigger).performClick();
        Phone.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void unreachableStreamEndsInErrorWithToast() throws Exception {
        // Row 6 is Silent Valley FM, whose URL does not answer with 200, so Phone's media-info
        // provider returns null, decoding fails and the session ends in STATE_ERROR.
        rows.getChildAt(6).performClick();
        Phone.until(() -> state() == PlaybackStateCompat.STATE_ERROR);
        // The provider records the URL before checking it, so lastStream holds it even though it
        // failed.
        assertEquals("http://silent-valley.stub/offline/fm", Phone.lastStream);
        assertEquals("Unable to Reach Streaming server", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void miniPlayerOpensFullScreenPlayerThatPausesAndResumes() throws Exception {
        rows.getChildAt(0).performClick();
        playing("http://kerala-beats.stub/stream/kerala-beats");

        landing.findViewById(R.id.sub_player).performClick();
        // Under Robolectric the click only records the intent, so the test builds the full-screen
        // activity from that intent itself.
        Intent next = shadowOf(landing).getNextStartedActivity();
        assertEquals(ActivityFullscreen.class.getName(), next.getComponent().getClassName());
        ActivityFullscreen fullscreen = Robolectric.buildActivity(ActivityFullscreen.class, next).setup().get();
        TextView title = fullscreen.findViewById(R.id.name);
        Phone.until(() -> "Kerala Beats FM".equals(title.getText().toString()));

        fullscreen.findViewById(R.id.playTrigger).performClick();
        Phone.until(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        fullscreen.findViewById(R.id.playTrigger).performClick();
        Phone.until(() -> state() == PlaybackStateCompat.STATE_PLAYING);
    }

    @Test
    public void tapsPlayAtOnceAndEveryAdShowPerClickAnotherAdIsAskedFor() throws Exception {
        rows.getChildAt(0).performClick();
        playing("http://kerala-beats.stub/stream/kerala-beats");
        // Phone.setUp left the counter at 0, so one tap makes it 1.
        assertEquals(1, Constants.noOfSelection);

        // Presetting the counter to adShowPerClick makes the next tap the one that asks for an ad.
        Constants.noOfSelection = Constants.adShowPerClick;
        rows.getChildAt(3).performClick();
        playing("http://thrissur.stub/stream/90s");
        // the new ad fails to fill, which starts the count again
        assertEquals(0, Constants.noOfSelection);
    }

    @Test
    public void playFromSearchIntentPlaysTheMatchingStation() throws Exception {
        // Stopping, handing over a new intent and restarting mirrors a running app that receives a
        // play-from-search request; the query ghazal must lead to Ghazal Nights' stream.
        controller.pause().stop();
        controller.newIntent(new Intent(MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH)
                .putExtra(SearchManager.QUERY, "ghazal"));
        controller.restart().resume();

        playing("http://ghazal-nights.stub/stream/ghazal");
        assertEquals("Ghazal Nights", ((TextView) landing.findViewById(R.id.name)).getText().toString());
    }
}
