/*
 * Stand-in for the Google IMA SDK's com.google.ads.interactivemedia.v3.api.ImaSdkFactory (the IMA SDK
 * is an ad service and is not served by the registry). Only the members app.ads.ima and
 * app.browse.CallbackDispatcher (the ads SDK preload) call. No ads are
 * ever served: the requests it makes are never answered with an ad.
 */
package com.google.ads.interactivemedia.v3.api;

public final class ImaSdkFactory {

    private static ImaSdkFactory instance;

    private ImaSdkFactory() {
    }

    public static synchronized ImaSdkFactory getInstance() {
        if (instance == null) {
            instance = new ImaSdkFactory();
        }
        return instance;
    }

    public AdsRequest createAdsRequest() {
        return new Request();
    }

    /** A request as the app fills it in: the tag URL or the inline response. */
    private static final class Request implements AdsRequest {
        private String adTagUrl;
        private String adsResponse;

        @Override
        public void setAdTagUrl(String adTagUrl) {
            this.adTagUrl = adTagUrl;
        }

        @Override
        public void setAdsResponse(String adsResponse) {
            this.adsResponse = adsResponse;
        }
    }

    /** A display container drawing into container with player; the stand-in shows no ad in it. */
    public static AdDisplayContainer createAdDisplayContainer(android.view.ViewGroup container,
            com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer player) {
        return new AdDisplayContainer() {
        };
    }

    public ImaSdkSettings createImaSdkSettings() {
        return new ImaSdkSettings() {
        };
    }

    /** A loader that holds nothing: no ads are ever loaded, so release has nothing to free. */
    public AdsLoader createAdsLoader(android.content.Context context, ImaSdkSettings settings,
            AdDisplayContainer container) {
        return () -> {
        };
    }
}
