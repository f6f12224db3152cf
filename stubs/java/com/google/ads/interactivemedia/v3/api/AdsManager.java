/*
 * Stand-in for the Google IMA SDK's com.google.ads.interactivemedia.v3.api.AdsManager (the IMA SDK is
 * an ad service and is not served by the registry). Only the members app.ads.ima calls. Nothing in the
 * stand-in creates one, since no ads are ever loaded: callers holding none play the content.
 */
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {

    void pause();

    void resume();

    /** Drops the ad break being loaded so that content resumes at its position. */
    void discardAdBreak();
}
