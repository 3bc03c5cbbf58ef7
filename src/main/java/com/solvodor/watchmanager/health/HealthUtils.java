package com.solvodor.watchmanager.health;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;

import com.solvodor.watchmanager.view.CircularProgressDrawable;

public class HealthUtils {

    private static final long PROGRESS_DURATION = 1000L;

    /**
     * An animator (not yet started) that moves the drawable's progress from one value to another
     * after the delay; a previous animator still running is cancelled first.
     */
    public static Animator prepareProgressAnimation(CircularProgressDrawable drawable,
            Animator previous, float from, float to, long delay) {
        if (previous != null) {
            // Cancelled so that two animators never drive the same drawable at once.
            previous.cancel();
        }
        // ObjectAnimator finds the setter by name, so the drawable needs setProgress(float).
        ObjectAnimator animator = ObjectAnimator.ofFloat(drawable, "progress", from, to);
        animator.setDuration(PROGRESS_DURATION);
        animator.setStartDelay(delay);
        return animator;
    }

    public static int dp2Px(Context context, float dp) {
        // Adding 0.5 rounds to nearest: 3dp at density 1.5 is 4.5 + 0.5 = 5 px.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
