/*
 * Drives the account manager profile, device and DMA interfaces against the stub server and checks
 * the statuses and bodies it returns. setUp gets the profile interface through StubRest.fresh, and
 * tearDown stops StubServer after each test. The tests show the stub's rules: prof-1 may act on
 * other profiles and prof-2 may not (403), a wrong current PIN gives 401, malformed input gives
 * 400 and an unknown profile gives 404. They also show that profile and device registration stop
 * at an account limit.
 */
package com.symerex.platform.core.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static stubs.server.StubRest.await;
import static stubs.server.StubRest.list;
import static stubs.server.StubRest.status;

import com.symerex.platform.core.dto.AccountPin;
import com.symerex.platform.core.dto.Device;
import com.symerex.platform.core.dto.DmaResponse;
import com.symerex.platform.core.dto.ParentalControl;
import com.symerex.platform.core.dto.Profile;
import com.symerex.platform.core.dto.ProfilePin;

import java.util.Collections;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.StubRest;
import stubs.server.StubServer;

/** Accounts, profiles, PINs, parental controls, devices and DMA through the app's Account Manager interfaces. */
public class AccountProfileStubTest {
    private static final String AUTH = "Bearer t";
    private static final String SID = "sid";
    private AccountManagerProfileServiceApi profiles;

    @Before
    public void setUp() {
        profiles = StubRest.fresh(AccountManagerProfileServiceApi.class);
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /**
     * Builds a PIN body. A null newPin is used when only validating.
     */
    private static ProfilePin pin(String pin, String newPin) {
        ProfilePin p = new ProfilePin();
        p.setPin(pin);
        p.setNewPin(newPin);
        return p;
    }

    @Test
    public void changedPinIsTheOneValidatedNext() {
        // prof-1 changes prof-2's PIN from 2468 to 9753. The profile that comes back is the
        // target, prof-2.
        Profile changed = await(profiles.updateProfilePin("prof-1", "prof-2", AUTH, SID, pin("2468", "9753")));
        assertEquals("prof-2", changed.getProfileId());
        // The old PIN no longer validates once it has been changed.
        assertEquals(401, status(profiles.validateProfilePin("prof-2", pin("2468", null))));
        assertEquals("Sam", await(profiles.validateProfilePin("prof-2", pin("9753", null))).getProfileName());
    }

    @Test
    public void pinChangeNeedsAnAdminTheCurrentPinAndFourDigits() {
        // The acting profile comes first: prof-2 acting on prof-1 is refused even with a
        // valid-looking body.
        assertEquals(403, status(profiles.updateProfilePin("prof-2", "prof-1", AUTH, SID, pin("1234", "1111"))));
        // The acting profile is right but the current PIN 0000 is wrong, so the result is 401.
        assertEquals(401, status(profiles.updateProfilePin("prof-1", "prof-2", AUTH, SID, pin("0000", "1111"))));
        // A new PIN of "12ab" is not four digits, so it is rejected as bad input.
        assertEquals(400, status(profiles.updateProfilePin("prof-1", "prof-2", AUTH, SID, pin("2468", "12ab"))));
        assertEquals(404, status(profiles.validateProfilePin("prof-9", pin("1234", null))));
    }

    @Test
    public void accountPinChangeChecksTheCurrentPin() {
        AccountPin wrong = new AccountPin();
        wrong.setCurrentPin("0000");
        wrong.setNewPin("4321");
        // The current PIN is wrong, so the result is 401.
        assertEquals(401, status(profiles.updateAccountPin("prof-1", AUTH, SID, wrong)));
        wrong.setCurrentPin("1234");
        // The current PIN is now right, but prof-2 may not change the account PIN.
        assertEquals(403, status(profiles.updateAccountPin("prof-2", AUTH, SID, wrong)));
        // The change succeeds with an empty body, and the account PIN becomes 4321.
        assertNull(await(profiles.updateAccountPin("prof-1", AUTH, SID, wrong)));
        AccountPin again = new AccountPin();
        again.setCurrentPin("1234");
        again.setNewPin("5555");
        // 1234 is no longer the current PIN after the change above, so this second change fails.
        assertEquals(401, status(profiles.updateAccountPin("prof-1", AUTH, SID, again)));
    }

    @Test
    public void profilesAreListedWithoutPinsAndOnlyAnAdminDeletesOne() {
        assertEquals(2, list(await(profiles.getProfiles(AUTH, SID, "prof-1", null)), "profiles").size());
        // The list is checked for the absence of a "pin" key, so that PINs never leave the stub in
        // a listing.
        for (Map<String, Object> p : list(await(profiles.getProfiles(AUTH, SID, "prof-1", null)), "profiles")) {
            assertFalse(p.containsKey("pin"));
        }
        // For deleteProfile the acting profile is the third argument and the target the fourth, so
        // prof-2 cannot delete prof-1.
        assertEquals(403, status(profiles.deleteProfile(AUTH, SID, "prof-2", "prof-1")));
        await(profiles.deleteProfile(AUTH, SID, "prof-1", "prof-2"));
        // After prof-1 deletes prof-2, only prof-1 is left of the two listed profiles.
        assertEquals("prof-1", list(await(profiles.getProfiles(AUTH, SID, "prof-1", null)), "profiles").get(0).get("profile_id"));
        assertEquals(1, list(await(profiles.getProfiles(AUTH, SID, "prof-1", null)), "profiles").size());
    }

    @Test
    public void newProfilesNeedANameAndStopAtTheAccountLimit() {
        Profile kid = new Profile();
        // A profile without a name gets 400.
        assertEquals(400, status(profiles.registerProfile(kid)));
        kid.setProfileName("Kid");
        assertEquals("Kid", await(profiles.registerProfile(kid)).getProfileName());
        await(profiles.registerProfile(kid));
        // The account already lists two profiles and two more were just added. The third
        // registration is refused, and the remaining count reads zero.
        assertEquals(403, status(profiles.registerProfile(kid)));
        Map<?, ?> stat = (Map<?, ?>) ((Map<?, ?>) await(profiles.getProfiles(AUTH, SID, "prof-1", null))).get("profile_stat");
        // The number comes back from the untyped map as a Double, hence the cast and the zero
        // delta.
        assertEquals(0.0, (Double) stat.get("remaining"), 0);
    }

    @Test
    public void parentalControlsSetOnAProfileAreReadBack() {
        ParentalControl pc = new ParentalControl();
        pc.setEnabled(true);
        pc.setChildProtectionRating("TV-PG");
        pc.setBlockedChannels(Collections.singletonList("ch-102"));
        Profile p = await(profiles.setParentalControls("prof-1", "prof-2", AUTH, SID, pc));
        assertEquals("TV-PG", p.getParentalControl().getChildProtectionRating());
        assertEquals("ch-102", p.getParentalControl().getBlockedChannels().get(0));
        // Setting controls with the roles swapped, prof-2 acting on prof-1, is refused.
        assertEquals(403, status(profiles.setParentalControls("prof-2", "prof-1", AUTH, SID, pc)));
    }

    @Test
    public void dmaFollowsTheZipCodeAndDefaultsToTheAccounts() {
        DmaServiceApi dma = StubRest.api(DmaServiceApi.class);
        assertEquals("Summit Valley", await(dma.getDMA("90001", null, null)).getName());
        // With no zip code, the answer is the account's own DMA, Harbor City at 10001.
        DmaResponse home = await(dma.getDMA(null, null, null));
        assertEquals("Harbor City", home.getName());
        assertEquals("10001", home.getZipCode());
        // A zip code with no DMA gives 404.
        assertEquals(404, status(dma.getDMA("00000", null, null)));
    }

    @Test
    public void deviceRegistrationStopsAtTheAccountLimit() {
        AccountManagerDeviceServiceApi devices = StubRest.api(AccountManagerDeviceServiceApi.class);
        for (int i = 1; i <= 4; i++) {
            Device d = new Device();
            d.setDeviceName("Phone " + i);
            // Each new device comes back with the native id it was registered under.
            assertEquals("dev-" + i, await(devices.addUpdateDevice("prof-1", AUTH, SID, "dev-" + i, d)).getNativeDeviceId());
        }
        // A fifth new device id is refused once four have been added here.
        assertEquals(403, status(devices.addUpdateDevice("prof-1", AUTH, SID, "dev-5", new Device())));
        // dev-1 already exists, so this is an update and passes the limit.
        assertEquals(200, status(devices.addUpdateDevice("prof-1", AUTH, SID, "dev-1", new Device())));
        // The registered count is a JSON number read from an untyped map, hence the Double cast.
        assertEquals(5.0, (Double) ((Map<?, ?>) await(devices.getDevicesAllowed("prof-1", AUTH, SID))).get("devices_registered"), 0);
    }
}
