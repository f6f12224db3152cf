/*
 * Pins how DeviceProfile maps the Robolectric device configuration to a DeviceType. Each test
 * builds a fresh profile from the application context after its @Config qualifiers apply, so the
 * qualifiers alone decide the case, apart from the Fire TV feature one test adds.
 */
package com.symerex.client.connect.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

/** How the device profile tells a phone, a tablet, an Android TV and a Fire TV apart. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceProfileTest {

    /**
     * The Robolectric application, whose resources carry the running test's qualifiers.
     */
    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    @Test
    public void phoneByDefault() {
        // With no qualifiers, the default configuration reads as a phone.
        assertEquals(DeviceType.MOBILE, new DeviceProfile(context()).getDeviceType());
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletFromTheSmallestWidth() {
        // sw600dp, a smallest width of 600dp, is what makes it a tablet.
        assertEquals(DeviceType.TABLET, new DeviceProfile(context()).getDeviceType());
    }

    @Test
    @Config(qualifiers = "television")
    public void androidTvFromTheTelevisionUiMode() {
        assertEquals(DeviceType.ANDROID_TV, new DeviceProfile(context()).getDeviceType());
    }

    @Test
    @Config(qualifiers = "television")
    public void fireTvFeatureWinsOverTheTelevisionMode() {
        // The Fire TV system feature is set on the shadow package manager before the profile is
        // built. The test expects it to win over the television UI mode, and isFireTV to agree
        // with the type.
        Shadows.shadowOf(context().getPackageManager()).setSystemFeature("amazon.hardware.fire_tv", true);
        DeviceProfile profile = new DeviceProfile(context());
        assertEquals(DeviceType.FIRE_TV, profile.getDeviceType());
        assertTrue(profile.isFireTV());
    }
}
