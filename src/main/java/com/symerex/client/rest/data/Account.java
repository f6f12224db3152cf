package com.symerex.client.rest.data;

import java.io.Serializable;

/**
 * The account settings a profile carries (Profile.account), as the profile backend sends them:
 * whether parental control is on and whether the account has a PIN. Gson fills each field from the
 * JSON key of the same name; a profile update sends them back.
 */
public class Account implements Serializable {
    public boolean parental_control_enabled;
    public boolean pin_enabled;

    public Account() {
    }

    /** A copy whose flags can change without touching the original's. */
    public Account(Account other) {
        parental_control_enabled = other.parental_control_enabled;
        pin_enabled = other.pin_enabled;
        status = other.status;
    }

    /** The account's state as the backend names it, e.g. "suspended" (ProfileManager.isAccountSuspended). */
    public String status;
}
