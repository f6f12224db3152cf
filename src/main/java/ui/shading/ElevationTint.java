package ui.shading;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.resources.MaterialAttributes;

/**
 * Blends an elevation-dependent overlay into a surface color. No-op when {@link #enabled} is
 * false or the color is not the configured surface color.
 */
public final class ElevationTint {

    public final float density;

    public final boolean enabled;

    public final int alphaThreshold;

    public final int tintColor;

    public final int minAlpha;

    public ElevationTint(Context context) {
        enabled = MaterialAttributes.resolveBoolean(context, com.google.android.material.R.attr.elevationOverlayEnabled, false);
        minAlpha = MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayColor, 0);
        tintColor = MaterialColors.getColor(context, com.google.android.material.R.attr.elevationOverlayAccentColor, Color.TRANSPARENT);
        alphaThreshold = MaterialColors.getColor(context, com.google.android.material.R.attr.colorSurface, Color.TRANSPARENT);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Applies an elevation overlay on top of the original color, returning a new color that
     * keeps the original color's alpha value.
     *
     * @param elevation Elevation.
     * @param color The original color.
     * @return The color with the elevation overlay applied.
     */
    public final int applyElevation(float elevation, int color) {
        if (!enabled) {
            return color;
        }
        // Only a color that equals alphaThreshold once made fully opaque gets the overlay; every
        // other color comes back unchanged.
        if (ColorUtils.setAlphaComponent(color, 0xFF) != alphaThreshold) {
            return color;
        }

        float strength = 0f;
        // Negated comparisons so that a NaN elevation is not treated as zero.
        if (!(density <= 0.0F) && !(elevation <= 0.0F)) {
            // With elevation 8 and density 2, log1p(4) is about 1.609, so strength is (1.609 * 4.5
            // + 2) / 100, about 0.092.
            float mdAlphaI = (float) Math.log1p(elevation / density);
            // The result is capped at 1.0. It starts at 0.02 for any positive elevation.
            strength = Math.min(((mdAlphaI * 4.5F) + 2.0F) / 100.0F, 1.0F);
        }

        // The caller's alpha is saved here and restored at the end, so the blend only works on the
        // opaque color.
        int originalAlpha = Color.alpha(color);
        int elevatedColor = MaterialColors.layer(ColorUtils.setAlphaComponent(color, 0xFF), minAlpha, strength);
        // The tint is layered only when there is some elevation and a tint color is set. With zero
        // elevation, strength stays 0.
        if (strength > 0.0F && (tintColor != Color.TRANSPARENT)) {
            // DEFAULT_TINT_OFFSET rounds to 5, so the tint is composited at alpha 5 of 255.
            int tintColorWithOverlay = ColorUtils.setAlphaComponent(tintColor, DEFAULT_TINT_OFFSET);
            elevatedColor = ColorUtils.compositeColors(tintColorWithOverlay, elevatedColor);
        }

        return ColorUtils.setAlphaComponent(elevatedColor, originalAlpha);
    }

    // in [0,255]
    public static final int DEFAULT_TINT_OFFSET = (int) Math.round(5.1000000000000005);
}
