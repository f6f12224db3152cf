/*
 * Plays focusInAnimation each time the view gains focus. It plays focusOutAnimation on a focus
 * loss only when animating shows that an in-animation started since the previous loss, so repeated
 * losses animate out only once.
 */
package alert;

import android.view.View;
import android.view.animation.Animation;

public final class FocusAnimator implements View.OnFocusChangeListener {

    public boolean animating;
    public final Animation focusInAnimation;
    public final Animation focusOutAnimation;

    public FocusAnimator(Animation focusIn, Animation focusOut) {
        focusInAnimation = focusIn;
        focusOutAnimation = focusOut;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus) {
            animating = true;
            view.startAnimation(focusInAnimation);
        } else if (animating) {
            animating = false;
            view.startAnimation(focusOutAnimation);
        }
    }
}
