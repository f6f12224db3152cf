// Stand-in for the Nielsen App SDK's config processor (com.nielsen.app.sdk, not served by Maven Central).
package com.nielsen.app.sdk;

public class a_2 {
    /** The config dictionary. */
    public z_2 G;
}
