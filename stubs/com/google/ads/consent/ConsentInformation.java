/*
 * Stand-in for the ad-consent SDK, which no registry serves: only what the app calls. p() is the
 * call behind the "Privacy settings" menu item; here it only logs that it was asked for.
 */
package com.google.ads.consent;

import android.content.Context;
import android.util.Log;

public class ConsentInformation {

    public static ConsentInformation getInstance(Context context) {
        return new ConsentInformation();
    }

    public void p() {
        Log.i("ConsentInformation", "privacy settings requested");
    }
}
