/*
 * Stand-in for the Google IMA SDK's com.google.ads.interactivemedia.v3.api.AdsLoader (the IMA SDK is an
 * ad service and is not served by the registry). Only the member app.browse.CallbackDispatcher calls.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsLoader {
    void release();
}
