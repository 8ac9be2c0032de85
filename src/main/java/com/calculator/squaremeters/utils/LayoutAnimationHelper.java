/*
 * Fades views in or out over DURATION milliseconds through each view's ViewPropertyAnimator.
 */
package com.calculator.squaremeters.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class LayoutAnimationHelper {

    private static final int DURATION = 300;

    public static void fadeIn(View view) {
        // Alpha drops to 0 before the view turns visible, so it never flashes at full opacity
        // first.
        view.setAlpha(0f);
        view.setVisibility(View.VISIBLE);
        // Clears a listener left by fadeOut on this view's reused animator, which would otherwise
        // hide the view when this fade ends.
        view.animate().alpha(1f).setDuration(DURATION).setListener(null);
    }

    /**
     * Ends GONE, so the faded view no longer takes touches.
     */
    public static void fadeOut(final View view) {
        view.animate().alpha(0f).setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }
        });
    }
}
