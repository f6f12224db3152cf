/*
 * Stand-in for the Google IMA SDK's com.google.ads.interactivemedia.v3.api.ImaSdkSettings (the IMA SDK is an ad
 * service and is not served by the registry). app.browse.CallbackDispatcher only passes it on.
 */
package com.google.ads.interactivemedia.v3.api;

public interface ImaSdkSettings {
}
