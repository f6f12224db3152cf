/*
 * Stand-in for the Google IMA SDK's com.google.ads.interactivemedia.v3.api.AdsRequest (the IMA SDK is
 * an ad service and is not served by the registry). Only the members app.ads.ima calls. No ad is ever
 * served here: a request only records where its ads would come from.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsRequest {

    /** The VAST/VMAP tag URL to ask for ads. */
    void setAdTagUrl(String adTagUrl);

    /** An inline VAST/VMAP response used instead of a tag URL. */
    void setAdsResponse(String adsResponse);
}
