/*
 * Stands in for the parts of a phone that Robolectric lacks, for the tests and the start run:
 * binding to MusicService, Picasso's content provider and media decoding (a stream decodes when
 * its URL answers). It also points the app at the stand-in servers of stubs/ and clears what the
 * app keeps in statics between two runs in one JVM.
 */
package com.music.radio.malayalam.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media.MediaBrowserServiceCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;

import com.music.radio.malayalam.R;

import com.music.radio.malayalam.service.MusicService;
import com.music.radio.malayalam.ui.ActivityLandingScreen;
import com.music.radio.malayalam.ui.ActivitySplashScreen;
import com.music.radio.malayalam.ui.FragmentStation;
import com.music.radio.malayalam.utils.Constants;
import com.music.radio.malayalam.utils.PrefStore;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.StubServer;

public final class Phone {

    private static int port;
    /** Android keeps a bound service alive; its binder alone holds it only weakly. */
    private static MusicService service;
    /** The URL that media decoding was last asked to open. */
    public static String lastStream;

    private Phone() {
    }

    public static void setUp() throws Exception {
        if (port == 0) {
            port = StubServer.start();
        }
        Constants.catalogueBaseUrl = "http://localhost:" + port + "/";
        System.setProperty("http.proxyHost", "localhost");
        System.setProperty("http.proxyPort", String.valueOf(port));

        Constants.currentScreen = Constants.CurrentScreen.NONE;
        Constants.playingScreen = Constants.PlayingScreen.NONE;
        Constants.noOfSelection = 0;
        Field instance = PrefStore.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);

        lastStream = null;
        Field url = DataSource.class.getDeclaredField("dataSource");
        url.setAccessible(true);
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> {
            try {
                lastStream = (String) url.get(dataSource);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            return answers(lastStream) ? new ShadowMediaPlayer.MediaInfo(3_600_000, 100) : null;
        });
        Robolectric.setupContentProvider(PicassoProvider.class, "com.music.radio.malayalam.com.squareup.picasso");

        Application application = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, MusicService.class),
                service.onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    private static boolean answers(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try {
                return connection.getResponseCode() == 200;
            } finally {
                connection.disconnect();
            }
        } catch (IOException e) {
            return false;
        }
    }

    /** Runs the main looper, giving other threads time too, until the condition holds. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    /**
     * Starts the app from its launcher as a user does and returns the landing screen that the
     * splash screen opens, once its Stations tab lists the catalogue.
     */
    public static ActivityController<ActivityLandingScreen> launch() throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(ActivitySplashScreen.class).setup();
        until(() -> shadowOf(application).peekNextStartedActivity() != null);
        Intent next = shadowOf(application).getNextStartedActivity();
        ActivityController<ActivityLandingScreen> landing = Robolectric.buildActivity(ActivityLandingScreen.class, next).setup();
        until(() -> rows(landing.get(), FragmentStation.class).getChildCount() > 0);
        return landing;
    }

    /** The list of the landing screen's tab that shows this fragment. */
    public static RecyclerView rows(ActivityLandingScreen landing, Class<? extends Fragment> tab) {
        for (Fragment fragment : landing.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment) && fragment.getView() != null) {
                return fragment.getView().findViewById(R.id.recyclerView);
            }
        }
        throw new AssertionError("no " + tab.getSimpleName());
    }

    /** The title shown by each row of a list, in order. */
    public static List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.tv_fmName)).getText().toString());
        }
        return titles;
    }

    /** Selects a tab of the landing screen as a user's tap does, and waits for its list. */
    public static RecyclerView showTab(ActivityLandingScreen landing, int position, Class<? extends Fragment> tab)
            throws InterruptedException {
        ((TabLayout) landing.findViewById(R.id.tabs)).getTabAt(position).select();
        // The pager scrolls, and drops the views of tabs two away, only as the screen draws.
        Canvas screen = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 10; frame++) {
            landing.getWindow().getDecorView().draw(screen);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        until(() -> rows(landing, tab).getAdapter() != null && rows(landing, tab).getAdapter().getItemCount() > 0);
        return rows(landing, tab);
    }
}
