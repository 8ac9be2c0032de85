/*
 * Checks the main screen under Robolectric: layout, title and menu, the back-twice quit flow
 * online and offline, the quit dialog's rows, store links with a web fallback, the consent item,
 * the third-launch rating prompt and the progress overlay's fades. Activities started within one
 * test share stored preferences.
 */
package com.calculator.squaremeters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.squaremeters.calculator.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs anything posted to the main thread during setup before a test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private Menu menu(MainActivity activity) {
        // The menu hangs on the toolbar with id action_bar, so items are reached and triggered
        // there.
        return ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu();
    }

    private String nextStarted(MainActivity activity) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call sees the
        // next one.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void startsWithItsLayoutAndMenu() {
        MainActivity activity = start();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main).getVisibility());
        assertEquals("Square Meters Calculator", activity.getSupportActionBar().getTitle());
        assertEquals(5, menu(activity).size());
        assertTrue(menu(activity).findItem(R.id.nav_consent).isVisible());
    }

    @Test
    public void backTwiceWithin2sOpensTheQuitDialog() {
        MainActivity activity = start();
        // The first press only shows a hint toast; a second press within 2 seconds opens the quit
        // dialog without finishing.
        activity.onBackPressed();
        assertEquals("Press back again to quit", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Enjoying the app? Please support us with a rating.",
                ((TextView) dialog.findViewById(R.id.content)).getText().toString());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backTwiceOfflineFinishesAtOnce() {
        MainActivity activity = start();
        // With no active network, the second press finishes the activity and no quit dialog is
        // shown.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.onBackPressed();
        activity.onBackPressed();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(activity.isFinishing());
    }

    private Dialog openQuitDialog(MainActivity activity) {
        // The quit menu item opens the same dialog directly, without back presses.
        menu(activity).performIdentifierAction(R.id.nav_quit, 0);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void quitDialogRatesAndCloses() {
        MainActivity activity = start();
        Dialog dialog = openQuitDialog(activity);
        dialog.findViewById(R.id.bt_rate).performClick();
        // Rating opens the store page for the app's own package and closes the dialog.
        assertEquals("market://details?id=com.squaremeters.calculator", nextStarted(activity));
        assertFalse(dialog.isShowing());

        dialog = openQuitDialog(activity);
        dialog.findViewById(R.id.bt_close).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void quitDialogShowsOnlyTheOtherAppsWithATitle() {
        MainActivity activity = start();
        // With no stored titles the whole other-apps section is hidden.
        assertEquals(View.GONE, openQuitDialog(activity).findViewById(R.id.other_action).getVisibility());

        // title2 is empty and title3 absent, so only row 1 shows; apply updates the in-memory
        // preferences that the next dialog reads.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("title1", "Unit Converter").putString("link1", "com.example.units")
                .putString("title2", "").apply();
        Dialog dialog = openQuitDialog(activity);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.other_action).getVisibility());
        assertEquals("Unit Converter", ((TextView) dialog.findViewById(R.id.trad1)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.trad2).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.trad3).getVisibility());

        // A row's click opens the store page for its link and dismisses the dialog.
        dialog.findViewById(R.id.trad1).performClick();
        assertEquals("market://details?id=com.example.units", nextStarted(activity));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void storeLinksFallBackToTheWebWithoutAStoreApp() {
        MainActivity activity = start();
        // With activity checking on, startActivity throws for an intent no activity resolves; only
        // the web URL has a resolver here, so the market link fails and the web one is started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        String web = "http://play.google.com/store/apps/details?id=com.squaremeters.calculator";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);

        menu(activity).performIdentifierAction(R.id.nav_rate, 0);
        assertEquals(web, nextStarted(activity));
    }

    @Test
    public void menuItemsDoTheirActions() {
        MainActivity activity = start();
        menu(activity).performIdentifierAction(R.id.nav_rate, 0);
        assertEquals("market://details?id=com.squaremeters.calculator", nextStarted(activity));
        menu(activity).performIdentifierAction(R.id.nav_others, 0);
        assertEquals("https://play.google.com/store/apps/developer?id=ExampleStudio", nextStarted(activity));
        menu(activity).performIdentifierAction(R.id.nav_policy, 0);
        assertEquals("http://examplestudio.example/privacy_policy?app=Square Meters Calculator", nextStarted(activity));
        menu(activity).performIdentifierAction(R.id.nav_consent, 0);
        // Privacy settings reach ConsentInformation.p(), which logs one line under that tag.
        assertEquals(1, ShadowLog.getLogsForTag("ConsentInformation").size());
    }

    @Test
    public void consentHiddenBeforeTheMenuIsBuiltHidesPrivacySettings() {
        // Only onCreate runs before consentHidden is set, so the flag is already in place when the
        // rest of the lifecycle builds the menu.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        activity.consentHidden = true;
        controller.start().postCreate(null).resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu(activity).findItem(R.id.nav_consent).isVisible());
    }

    @Test
    public void thirdLaunchAsksForARatingOnce() {
        // Each start() is a new launch that keeps the stored preferences, so the count grows: no
        // dialog after two launches, a rating prompt on the third.
        start();
        start();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        MainActivity third = start();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Square Meters Calculator", ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        assertEquals("You have used the app a few times. Would you rate it with five stars?",
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.squaremeters.calculator", nextStarted(third));

        // A fourth launch adds no dialog, so the prompt appears only once.
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void progressOverlayFadesInAndOut() {
        MainActivity activity = start();
        View main = activity.findViewById(R.id.activity_main);
        View progress = activity.findViewById(R.id.lyt_progress);
        // After a full second both fades have ended: the main view is GONE and the overlay fully
        // opaque.
        activity.showProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(1f, progress.getAlpha(), 0f);

        activity.hideProgress();
        // 350 ms is just past the 300 ms fade, so the overlay is GONE while the main view has not
        // yet come back; a second later it is visible again at full alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(350));
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.GONE, main.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, main.getVisibility());
        assertEquals(1f, main.getAlpha(), 0f);
    }
}
