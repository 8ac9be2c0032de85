/*
 * Provides shared screen behaviour for the app's activities: a two-step back-press exit, an exit
 * dialog that lists up to three other apps and a rate button, store and privacy-policy links,
 * progress-layout fades and an options menu. The titles and links for the other apps are kept in
 * default SharedPreferences under title1..3 and link1..3. fetchLinksIfNeeded refreshes them
 * through LinkFetchTask, and showQuitDialog reads them. trackLaunch keeps its own launch counter
 * in the same preferences and shows a rating prompt once. Subclasses supply layouts containing the
 * view ids used here.
 */
package com.calculator.squaremeters;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calculator.squaremeters.utils.AppUtils;
import com.calculator.squaremeters.utils.JsonHttpClient;
import com.calculator.squaremeters.utils.LayoutAnimationHelper;
import com.google.ads.consent.ConsentInformation;
import com.squaremeters.calculator.R;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class AdBaseActivity extends AppCompatActivity {

    /**
     * Assigned in onCreateOptionsMenu and stays null until the menu has been created once.
     */
    protected MenuItem consentMenuItem;
    /**
     * Read only while the menu is being inflated, so it has to be set before the options menu is
     * first created to have an effect.
     */
    protected boolean consentHidden = false;
    protected boolean exitPending;
    /**
     * Time in epoch milliseconds of the back press that showed the hint. Starting at 0 means the
     * first press always shows the hint.
     */
    private long lastBackPressTime = 0;

    /**
     * Without a network the activity finishes at once. Otherwise a dialog is shown, and only its
     * close button finishes the activity. The app buttons and the rate button just dismiss it, and
     * cancelling it leaves the activity open.
     */
    private void showQuitDialog() {
        if (AppUtils.isNetworkAvailable(this)) {
            final Dialog dialog = new Dialog(this);
            // Must be requested before setContentView.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_warning);
            dialog.setCancelable(true);
            // Copies the current window attributes so that only width and height change.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            LinearLayout otherAction = (LinearLayout) dialog.findViewById(R.id.other_action);


            // Values saved by LinkFetchTask take priority. The bundled string resources are the
            // fallback, so the dialog can fill its buttons before any fetch has succeeded.
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            final String t1 = (prefs.getString("title1", getString(R.string.title1)));
            final String l1 = (prefs.getString("link1", getString(R.string.link1)));

            final String t2 = (prefs.getString("title2", getString(R.string.title2)));
            final String l2 = (prefs.getString("link2", getString(R.string.link2)));

            final String t3 = (prefs.getString("title3", getString(R.string.title3)));
            final String l3 = (prefs.getString("link3", getString(R.string.link3)));

            // The section holding the app buttons is shown when at least one title is non-empty.
            // Each button is then hidden separately below when its own title is empty.
            if (!TextUtils.isEmpty(t1) || !TextUtils.isEmpty(t2) || !TextUtils.isEmpty(t3))
                otherAction.setVisibility(View.VISIBLE);

            Button b1 = ((Button) dialog.findViewById(R.id.trad1));
            Button b2 = ((Button) dialog.findViewById(R.id.trad2));
            Button b3 = ((Button) dialog.findViewById(R.id.trad3));

            b1.setText(t1);
            b2.setText(t2);
            b3.setText(t3);


            // Each button opens the link paired with its title, captured when the dialog was
            // built, so the dialog does not see preference changes made while it is open.
            dialog.findViewById(R.id.trad1).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openPlayStore(l1);
                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.trad2).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    openPlayStore(l2);

                    dialog.dismiss();
                }
            });

            dialog.findViewById(R.id.trad3).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openPlayStore(l3);
                    dialog.dismiss();
                }
            });


            // Other apps
            dialog.findViewById(R.id.trad1).setVisibility(TextUtils.isEmpty(t1) ? View.GONE : View.VISIBLE);
            dialog.findViewById(R.id.trad2).setVisibility(TextUtils.isEmpty(t2) ? View.GONE : View.VISIBLE);
            dialog.findViewById(R.id.trad3).setVisibility(TextUtils.isEmpty(t3) ? View.GONE : View.VISIBLE);

            // Rate
            ((TextView) dialog.findViewById(R.id.content)).setText(Html.fromHtml(getString(R.string.support_app)));
            // The rate button opens this app's own store page and leaves the activity open.
            dialog.findViewById(R.id.bt_rate).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rateApp();
                    dialog.dismiss();
                }
            });

            //Close
            dialog.findViewById(R.id.bt_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Of all the dialog actions, only this one ends the activity.
                    dialog.dismiss();
                    finish();
                }
            });

            dialog.show();
            // Applies the wrap-content size after show, once the dialog window exists on screen.
            dialog.getWindow().setAttributes(lp);

        } else {
            finish();
        }
    }

    /**
     * Needs two presses within 2000 ms to open the exit dialog. Example: a press at t=0 shows the
     * hint; a press at t=1500 opens the dialog. If that second press comes at t=2500 instead, the
     * hint shows again and the timer restarts from there.
     */
    public void handleBackPress() {

        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            Toast.makeText(this, getResources().getString(R.string.quit_again), Toast.LENGTH_SHORT).show();

            lastBackPressTime = System.currentTimeMillis();
        } else {
            showQuitDialog();
        }
    }

    /**
     * Opens the store page for the given package id in a separate task that is kept out of
     * history. If no app handles the market scheme, it falls back to the web page.
     */
    public void openPlayStore(String app) {
        Uri uri = Uri.parse("market://details?id=" + app);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            // The fallback is not wrapped in a try, so it needs some app that can view web pages.
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + app)));
        }
    }


    /**
     * Expects the content view to contain the LinearLayouts activity_main and lyt_progress. The
     * progress layout gets its alpha reset to 1 because hideProgress fades it out.
     */
    public void showProgress() {
        LinearLayout lyt_main = (LinearLayout) findViewById(R.id.activity_main);
        LayoutAnimationHelper.fadeOut(lyt_main);
        LinearLayout lyt_p = (LinearLayout) findViewById(R.id.lyt_progress);
        lyt_p.setVisibility(View.VISIBLE);
        lyt_p.setAlpha(1.0f);
    }

    /**
     * Fetches when no title1 is stored. Otherwise it fetches only when the time since last_launch
     * is more than 30 whole days.
     */
    protected void fetchLinksIfNeeded()
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        if (!TextUtils.isEmpty(prefs.getString("title1", ""))) // links to other apps are already stored
        {

            long last_launch = (prefs.getLong("last_launch", 0));

            Date date = new Date(last_launch);
            Date date2 = new Date();
            long diff = date2.getTime() - date.getTime();
            // DAYS.convert truncates, so a gap of 30 days and 23 hours counts as 30 and does not
            // refetch. A refetch needs at least 31 full days.
            if (TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS) > 30) {
                new LinkFetchTask().execute();
            }

        } else {

            new LinkFetchTask().execute();


        }

    }

    /**
     * Posts the package name and default locale in the background, then stores any returned titles
     * and links on the UI thread in onPostExecute.
     */
    public class LinkFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... urls) {

            try {

                JSONObject jsonObject = new JSONObject();
                jsonObject.put("package", getApplicationContext().getPackageName());
                jsonObject.put("lang", Locale.getDefault());

                return JsonHttpClient.postJson("http://www.links.examplestudio.example/api/link", jsonObject);
            } catch (Exception e) {
                // This string is not JSON, so parsing it in onPostExecute throws, the exception is
                // caught, and the preferences stay as they were.
                return "Exception: " + e.getMessage();
            }

        }

        @Override
        protected void onPostExecute(String result) {

            if (result != null) {
                try {

                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                    JSONObject jsonObjRecv = new JSONObject(result);

                    // Only a response with title1 updates last_launch. A response without it
                    // leaves the timestamp as it was, and the next check is decided by the earlier
                    // state.
                    if (jsonObjRecv.has("title1")) {
                        prefs.edit().putString("title1", jsonObjRecv.getString("title1")).apply();
                        // Every pair is applied on its own. If title1 is present but link1 is
                        // missing, title1 is saved, getString then throws, and link1, last_launch
                        // and pairs 2 and 3 are all skipped.
                        prefs.edit().putString("link1", jsonObjRecv.getString("link1")).apply();
                        prefs.edit().putLong("last_launch", new Date().getTime()).apply();
                    }

                    if (jsonObjRecv.has("title2")) {
                        prefs.edit().putString("title2", jsonObjRecv.getString("title2")).apply();
                        prefs.edit().putString("link2", jsonObjRecv.getString("link2")).apply();
                    }

                    if (jsonObjRecv.has("title3")) {
                        prefs.edit().putString("title3", jsonObjRecv.getString("title3")).apply();
                        prefs.edit().putString("link3", jsonObjRecv.getString("link3")).apply();
                    }

                } catch (Exception e) {
                    e.getMessage();

                }
            }


        }
    }

    /**
     * Opens the privacy policy page in a viewer, passing the app name resource as a query value.
     */
    public void openPrivacyPolicy() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplestudio.example/privacy_policy?app=" + getString(R.string.app_name))));
    }


    /**
     * Works the same way as openPlayStore, using this app's own package name.
     */
    public void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
        }
    }


    /**
     * The counter in total_connect moves 0→1→2 on the first two calls. The third call shows the
     * support dialog and stores 3, and from then on calls do nothing, so the prompt appears once.
     */
    protected void trackLaunch() {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        int total_launch = (prefs.getInt("total_connect", 0));

        if (total_launch < 2) {

            total_launch++;
            prefs.edit().putInt("total_connect", total_launch).apply();

        } else if (total_launch == 2) {
            showSupportDialog();
            total_launch++;
            prefs.edit().putInt("total_connect", total_launch).apply();
        }
    }

    protected void showSupportDialog() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(Html.fromHtml(getString(R.string.support_app2)));
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            // The listener is empty because AlertDialog already dismisses itself when a button is
            // clicked.
            public void onClick(DialogInterface dialog, int id) {

            }
        });
        builder.setPositiveButton(R.string.five_stars, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                rateApp();
            }
        });
        builder.show();
    }

    /**
     * Fades the progress layout out, then waits 400 ms before fading the main layout back in, so
     * the two fades do not overlap.
     */
    public void hideProgress() {
        final LinearLayout lyt_p = (LinearLayout) findViewById(R.id.lyt_progress);
        final LinearLayout lyt_main = (LinearLayout) findViewById(R.id.activity_main);

        LayoutAnimationHelper.fadeOut(lyt_p);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LayoutAnimationHelper.fadeIn(lyt_main);

            }
        }, 400);
    }

    /**
     * Does not call super, so the back key never closes the activity directly. It only leads
     * through handleBackPress to the exit dialog, or to finish when offline.
     */
    @Override
    public void onBackPressed() {

        exitPending = false;
        handleBackPress();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        consentMenuItem = menu.findItem(R.id.nav_consent);
        // Hides the consent item when a subclass has asked for that before inflation. Later
        // changes go through consentMenuItem.
        if (consentHidden) {
            consentMenuItem.setVisible(false);
        }
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.nav_rate:
                rateApp();
                return true;
            case R.id.nav_others:
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/developer?id=ExampleStudio")));
                return true;
            case R.id.nav_quit:
                // From the menu, the exit dialog opens straight away without the two-press check.
                showQuitDialog();
                return true;
            case R.id.nav_consent:
                ConsentInformation.getInstance(AdBaseActivity.this).p();
                return true;
            case R.id.nav_policy:
                openPrivacyPolicy();
                return true;
        }
        // Ids not handled here go to the default handling.
        return super.onOptionsItemSelected(item);
    }

}
