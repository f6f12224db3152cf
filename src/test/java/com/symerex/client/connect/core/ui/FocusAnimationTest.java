/*
 * Drives the focus listener that AnimatedButton and AnimatedTextView install and reads the scale
 * their animations reach at the end through scaleAtEnd. One test checks grow then shrink back to
 * 1; the other checks that losing focus never gained starts nothing and that gaining it twice
 * reuses the grow animation.
 */
package com.symerex.client.connect.core.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import alert.FocusAnimator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Focusable TV buttons and texts grow on focus and shrink back only after they grew. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FocusAnimationTest {

    private static float scaleAtEnd(Animation animation) {
        // An animation must be initialized with view and parent sizes before getTransformation;
        // only the scale is read afterwards.
        animation.initialize(100, 100, 100, 100);
        Transformation t = new Transformation();
        // One millisecond past start plus duration, so the sampled transformation is the final
        // one.
        animation.getTransformation(animation.getStartTime() + animation.getDuration() + 1, t);
        float[] values = new float[9];
        t.getMatrix().getValues(values);
        // Index 0 of an Android Matrix's values is the x scale.
        return values[0];
    }

    @Test
    public void focusGrowsTheViewAndLosingItShrinksItBack() {
        AnimatedButton button = new AnimatedButton(RuntimeEnvironment.getApplication());
        FocusAnimator animator = (FocusAnimator) button.getOnFocusChangeListener();

        animator.onFocusChange(button, true);
        Animation grow = button.getAnimation();
        // Fixing the start at 0 makes the end time that scaleAtEnd computes known instead of left
        // to the first frame.
        grow.setStartTime(0);
        assertEquals(AnimatedButton.FOCUSED_SCALE, scaleAtEnd(grow), 0.001f);

        animator.onFocusChange(button, false);
        Animation shrink = button.getAnimation();
        // Losing focus builds a separate shrink animation rather than reversing the grow one.
        assertNotSame(grow, shrink);
        shrink.setStartTime(0);
        assertEquals(1f, scaleAtEnd(shrink), 0.001f);
    }

    @Test
    public void losingFocusNeverGainedDoesNotAnimate() {
        AnimatedTextView text = new AnimatedTextView(RuntimeEnvironment.getApplication());
        View.OnFocusChangeListener listener = text.getOnFocusChangeListener();

        listener.onFocusChange(text, false);
        assertNull(text.getAnimation());

        listener.onFocusChange(text, true);
        Animation grow = text.getAnimation();
        listener.onFocusChange(text, true);
        assertSame("focus again restarts the same grow animation", grow, text.getAnimation());
    }
}
