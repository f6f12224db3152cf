/*
 * Animates a tab indicator by fading it out on the old tab and back in on the new one, instead of
 * moving it across.
 */
package app.tabs.indicator;

import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.tabs.TabIndicatorInterpolator;
import com.google.android.material.tabs.TabLayout;

import animation.InterpolationUtils;

public final class FadeTabIndicatorInterpolator extends TabIndicatorInterpolator {
    @Override
    public final void updateIndicatorForOffset(TabLayout tabLayout, View startTitle, View endTitle, float offset, Drawable drawable) {
        // The bounds switch to the new tab at offset 0.5, the point where the fade-out ends and
        // the fade-in begins.
        RectF bounds = calculateIndicatorWidthForTab(tabLayout, offset < 0.5F ? startTitle : endTitle);
        float alpha;
        // Fade out on the old tab during the first half, then fade in on the new tab.
        if (offset < 0.5F) {
            alpha = InterpolationUtils.mapRange(1.0F, 0.0F, 0.0F, 0.5F, offset);
        } else {
            alpha = InterpolationUtils.mapRange(0.0F, 1.0F, 0.5F, 1.0F, offset);
        }

        // Only the left and right edges change; the drawable keeps its current top and bottom.
        drawable.setBounds((int)bounds.left, drawable.getBounds().top, (int)bounds.right, drawable.getBounds().bottom);
        // The alpha fraction is scaled to 0–255 and truncated to an int.
        drawable.setAlpha((int)(255.0F * alpha));
    }
}
