/*
 * Runs the start sequence's device step on a television configuration against the stub server. The
 * test signs in through StubApp, takes the DeviceManagerHelper from AppManager's component and
 * runs a foreground DeviceManagerTask. It then reads the outcome from the DeviceManager singleton.
 * Last, it calls registerDevice directly with an empty id and expects the stub to refuse it with
 * HTTP 400.
 */
package com.symerex.client.connect.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.sequencer.tasks.DeviceManagerTask;
import com.symerex.client.rest.data.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

import retrofit2.HttpException;
import stubs.server.StubApp;
import stubs.server.StubServer;

/** The start's device step on a signed-in TV against the stand-in: the TV registers under its Android id. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "television")
public class DeviceJobsTest {
    @After
    public void tearDown() {
        StubServer.stop();
    }

    @Test
    public void signedInTvRegistersUnderItsAndroidIdAndADeviceWithoutAnIdIsRefused() throws Exception {
        // Sign-in comes first because the scenario under test is a TV that is already signed in.
        StubApp.signedIn();
        DeviceManagerHelper helper = AppManager.component.deviceManagerHelper.get();
        StubApp.run(new DeviceManagerTask(DeviceManagerHelper.SequenceType.FOREGROUND, helper, RuntimeEnvironment.getApplication()));

        assertTrue(helper.isDeviceRegistered());
        // The native id in the register response must be the fixed Android id of the test device.
        assertEquals("5a17c0de0badcafe", DeviceManager.INSTANCE.getRegisterResponse().getNative_device_id());
        // getDeviceType returns a function, so it is invoked here; the television qualifier makes
        // it ANDROID_TV.
        assertEquals("ANDROID_TV", DeviceManager.INSTANCE.getDeviceType().invoke());
        String profile = AppManager.component.getProfileManager().getActiveProfileId();
        try {   // what the app sends where the device has no id: the stand-in refuses it as the service does
            DeviceManager.INSTANCE.getCoreAPI().registerDevice("launch_sequence", DeviceManager.INSTANCE.getAuthController().getBearerToken(),
                    new Device("", "Android", "ANDROID_TV"), profile).blockingGet();
            // This AssertionError is not an HttpException, so the catch below lets it through and
            // the test fails.
            throw new AssertionError("a device without an id was registered");
        } catch (HttpException refused) {
            // blockingGet surfaces the refusal as an HttpException, whose code must be 400.
            assertEquals(400, refused.code());
        }
    }
}
