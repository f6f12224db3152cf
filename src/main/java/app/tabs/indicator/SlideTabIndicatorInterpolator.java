/*
 * Slides a tab indicator between two tabs. It eases the left and right edges on different curves,
 * so the indicator stretches and then shrinks as it moves.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.InterpolationUtils;

public final class SlideTabIndicatorInterpolator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float offset, Drawable drawable) {
        RectF startBounds = calculateIndicatorWidthForTab(tabLayout, startTitle);
        RectF endBounds = calculateIndicatorWidthForTab(tabLayout, endTitle);
        float leftFraction;
        float rightFraction;
        // The leading edge moves ahead of the trailing edge, so the indicator stretches while moving.
        if (startBounds.left < endBounds.left) {
            // Moving right, the right edge leads with sin and the left trails with 1 - cos. At
            // offset 0.5 the right fraction is about 0.707 and the left about 0.293; both reach 1
            // at offset 1.
            leftFraction = (float) (1.0D - Math.cos(Math.PI * (double)offset / 2.0D));
            rightFraction = (float) Math.sin(Math.PI * (double)offset / 2.0D);
        } else {
            // Moving left, the curves swap, so the left edge leads instead.
            leftFraction = (float) Math.sin(Math.PI * (double)offset / 2.0D);
            rightFraction = (float) (1.0D - Math.cos(Math.PI * (double)offset / 2.0D));
        }

        // Only the horizontal edges move. The float bounds are truncated to ints before
        // interpolation, and the top and bottom are kept.
        drawable.setBounds(
                InterpolationUtils.lerpInt(leftFraction, (int)startBounds.left, (int)endBounds.left),
                drawable.getBounds().top,
                InterpolationUtils.lerpInt(rightFraction, (int)startBounds.right, (int)endBounds.right),
                drawable.getBounds().bottom
        );
    }
}
