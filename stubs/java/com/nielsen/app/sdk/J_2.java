// Stand-in for a resource the Nielsen App SDK instance holds open (com.nielsen.app.sdk, not served by Maven Central).
package com.nielsen.app.sdk;

public interface J_2 {
    void close();
}
