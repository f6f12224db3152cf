/*
 * Checks with Robolectric that ElevationTint, given a Material-themed context, lightens the dark
 * theme's surface color more as elevation rises. The tint keeps that surface's alpha and leaves
 * other colors unchanged. Under the light theme it leaves colors unchanged.
 */
package ui.shading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.view.ContextThemeWrapper;

import org.robolectric.RuntimeEnvironment;

import com.google.android.material.color.MaterialColors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ElevationTintTest {

    /**
     * Wraps the test application in the given theme, so that ElevationTint and MaterialColors
     * resolve attributes from that theme.
     */
    private static ContextThemeWrapper themed(int theme) {
        return new ContextThemeWrapper(RuntimeEnvironment.getApplication(), theme);
    }

    @Test
    public void darkSurfaceIsLightenedByElevationAndOtherColorsAreLeftAlone() {
        ContextThemeWrapper dark = themed(com.google.android.material.R.style.Theme_MaterialComponents);
        ElevationTint tint = new ElevationTint(dark);
        // The dark theme's surface color, which the tint is expected to change; 0 is returned only
        // if the attribute is missing.
        int surface = MaterialColors.getColor(dark, com.google.android.material.R.attr.colorSurface, 0);
        assertTrue(tint.enabled);

        // At zero elevation the surface comes back unchanged.
        assertEquals(surface, tint.applyElevation(0f, surface));
        // Each elevation is scaled by tint.density. At 8 and then at 24 the red channel must rise
        // each time, so a higher elevation gives a lighter surface.
        int raised = tint.applyElevation(8f * tint.density, surface);
        assertNotEquals(surface, raised);
        assertTrue(Color.red(raised) > Color.red(surface));
        assertTrue(Color.red(tint.applyElevation(24f * tint.density, surface)) > Color.red(raised));

        // The same surface at alpha 0x80; the result must keep that alpha.
        int halfSurface = Color.argb(0x80, Color.red(surface), Color.green(surface), Color.blue(surface));
        assertEquals(0x80, Color.alpha(tint.applyElevation(8f * tint.density, halfSurface)));
        // Pure red is not the surface color, so it passes through untouched.
        assertEquals(Color.RED, tint.applyElevation(8f * tint.density, Color.RED));
    }

    @Test
    public void lightThemeTurnsTheOverlayOff() {
        ElevationTint tint = new ElevationTint(themed(com.google.android.material.R.style.Theme_MaterialComponents_Light));
        // Under the light theme, white at elevation 8 comes back unchanged.
        assertEquals(Color.WHITE, tint.applyElevation(8f * tint.density, Color.WHITE));
    }
}
