/*
 * Checks the launch-time fetch of other apps' titles and store ids, served locally by LinksServer
 * through the JVM HTTP proxy. It also checks the 30-day refresh of that cache in default shared
 * preferences.
 */
package com.calculator.squaremeters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.squaremeters.calculator.R;

import linksserver.LinksServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LinksTest {

    private static final long DAY = TimeUnit.DAYS.toMillis(1);

    private LinksServer server;
    /**
     * These are the same default preferences the app reads, so tests can seed and inspect the
     * cache.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        server = LinksServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private MainActivity start() throws Exception {
        // AsyncTask work goes to a real background thread so the HTTP request can actually run.
        ExecutorService background = Executors.newSingleThreadExecutor();
        ShadowPausedAsyncTask.overrideExecutor(background);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // shutdown lets the queued fetch finish and awaitTermination waits up to 10 seconds for
        // it; idling the main looper then delivers its result.
        background.shutdown();
        background.awaitTermination(10, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void cacheTitle1FetchedDaysAgo(int days) {
        // Seeds a title and a last_launch stamp set the given number of days in the past.
        prefs.edit().putString("title1", "Old").putLong("last_launch", System.currentTimeMillis() - days * DAY).apply();
    }

    @Test
    public void startFetchesTheOtherAppsForTheQuitDialog() throws Exception {
        MainActivity activity = start();
        assertEquals("Unit Converter", prefs.getString("title1", null));
        assertEquals("com.examplestudio.unitconverter", prefs.getString("link1", null));
        assertEquals("Percentage Calculator", prefs.getString("title2", null));
        assertEquals("com.examplestudio.tip", prefs.getString("link3", null));
        assertTrue(System.currentTimeMillis() - prefs.getLong("last_launch", 0) < DAY);

        // Two back presses open the quit dialog, whose third row shows the fetched third title.
        activity.handleBackPress();
        activity.handleBackPress();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Tip Calculator", ((TextView) dialog.findViewById(R.id.trad3)).getText().toString());
    }

    @Test
    public void cachedLinksAreFetchedAgainOnlyAfter30Days() throws Exception {
        // 29 days is inside the 30-day window, so no fetch replaces Old; 31 days is past it.
        cacheTitle1FetchedDaysAgo(29);
        start();
        assertEquals("Old", prefs.getString("title1", null));

        cacheTitle1FetchedDaysAgo(31);
        start();
        assertEquals("Unit Converter", prefs.getString("title1", null));
    }

    @Test
    public void serverDownKeepsTheStoredLinks() throws Exception {
        // With the server stopped the fetch fails, leaving both the stored title and the
        // 31-day-old stamp in place.
        server.stop();
        cacheTitle1FetchedDaysAgo(31);
        start();
        assertEquals("Old", prefs.getString("title1", null));
        // Integer division: an age just over 31 days still gives 31.
        assertEquals(31, (System.currentTimeMillis() - prefs.getLong("last_launch", 0)) / DAY);
    }
}
