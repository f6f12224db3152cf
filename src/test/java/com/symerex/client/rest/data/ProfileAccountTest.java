package com.symerex.client.rest.data;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** A profile's account flags: read from the backend's JSON, and kept apart in a profile's copy. */
public class ProfileAccountTest {

    @Test
    public void theAccountFlagsComeFromTheProfileJsonAndACopyChangesOnlyItself() {
        Profile profile = new Gson().fromJson(
                "{\"profile_id\":\"p1\",\"account\":{\"pin_enabled\":true,\"parental_control_enabled\":false}}",
                Profile.class);
        assertTrue(profile.account.pin_enabled);
        assertFalse(profile.account.parental_control_enabled);

        // The PIN screen turns parental control on in a copy before it sends the update.
        Profile copy = new Profile(profile);
        copy.account.parental_control_enabled = true;
        assertTrue(copy.account.pin_enabled);
        assertFalse(profile.account.parental_control_enabled);
    }

    @Test
    public void aProfileWithoutAnAccountCopiesWithoutOne() {
        Profile profile = new Profile();
        profile.account = null;
        assertNull(new Profile(profile).account);
    }
}
