package app.media;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Told of each frame of an animation that drives a view.
 */
public interface MediaCallback {
    void onAnimationUpdate(ValueAnimator animator, View view);
}
