/*
 * Animator listener for a BaseTransientBottomBar, with behaviour chosen by type. On end, both
 * types call the bar's d(). On start, type 0 fades the bar's content children in from alpha 0, and
 * every other type uses the default start handling.
 */
package app.ui.feedback;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.view.ViewPropertyAnimator;

import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.google.android.material.snackbar.SnackbarContentLayout;

public final class SnackbarAnimatorListener extends AnimatorListenerAdapter {
    public final int type;
    public final BaseTransientBottomBar bar;

    public SnackbarAnimatorListener(BaseTransientBottomBar bar, int type) {
        this.type = type;
        this.bar = bar;
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public final void onAnimationEnd(Animator animator) {
        switch (this.type) {
            case 0:
                this.bar.d();
                return;
            default:
                this.bar.d();
                return;
        }
    }

    @Override // android.animation.AnimatorListenerAdapter, android.animation.Animator.AnimatorListener
    public void onAnimationStart(Animator animator) {
        switch (this.type) {
            case 0:
                BaseTransientBottomBar baseTransientBottomBar = this.bar;
                SnackbarContentLayout snackbarContentLayout = baseTransientBottomBar.j;
                // Read once when the animation starts, so later changes to c or a do not affect a
                // fade already scheduled.
                int totalDuration = baseTransientBottomBar.c;
                int fadeDuration = baseTransientBottomBar.a;
                // Alpha is set to 0 first, so the child stays hidden during the start delay.
                snackbarContentLayout.b.setAlpha(0.0f);
                // Fade in at the end of the total animation time
                int startDelay = totalDuration - fadeDuration;
                // For example, with c 250 and a 180, the delay is 70 and the fade lasts 180, so it
                // ends at 250, together with the total time.
                snackbarContentLayout.b.animate().alpha(1.0f).setDuration(fadeDuration).setInterpolator(snackbarContentLayout.d).setStartDelay(startDelay).start();
                // The second child is animated only while visible (0 is View.VISIBLE); otherwise
                // its alpha is left as it was.
                if (snackbarContentLayout.c.getVisibility() == 0) {
                    snackbarContentLayout.c.setAlpha(0.0f);
                    snackbarContentLayout.c.animate().alpha(1.0f).setDuration(fadeDuration).setInterpolator(snackbarContentLayout.d).setStartDelay(startDelay).start();
                    return;
                }
                return;
            default:
                // Non-zero types keep the adapter's default start behaviour.
                super.onAnimationStart(animator);
                return;
        }
    }
}
