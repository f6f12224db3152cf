// Stand-in for the Nielsen App SDK's API call listener (com.nielsen.app.sdk, not served by Maven Central).
package com.nielsen.app.sdk;

public interface w_2 {
    /** Told the name and the argument of each API call. */
    void a(String api, String argument);
}
