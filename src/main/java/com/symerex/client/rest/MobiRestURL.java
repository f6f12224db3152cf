package com.symerex.client.rest;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * The backend URLs that are not Retrofit calls: the image service's thumbnails and the DRM servers
 * (license manager 3.1 and rights manager), all on the host that the settings name.
 */
public class MobiRestURL {

    private final MobiRestSettings settings;

    public MobiRestURL(MobiRestSettings settings) {
        this.settings = settings;
    }

    /**
     * The thumbnail image with that id, scaled to width x height in the format's file type (e.g.
     * "PNG"); keepAspect asks the service to fit the image inside that size instead of filling it.
     */
    public URL getThumbnailURL(String id, int width, int height, boolean keepAspect, String format) {
        String type = format == null || format.isEmpty() ? "png" : format.toLowerCase(Locale.ROOT);
        return url((uses52Api ? "core/v5.2/thumbnails/" : "core/v5/thumbnails/") + id + "." + type + "?width=" + width
                + "&height=" + height + "&keep_aspect=" + keepAspect);
    }

    private volatile boolean uses52Api;

    /**
     * Whether thumbnails come from the image service's v5.2 API (the client config's
     * "use_vidless_thumbnail_api_v5_2", applied when the config loads) instead of v5.
     */
    public void setUses52Api(boolean uses52Api) {
        this.uses52Api = uses52Api;
    }

    public URL getDrmLMServerURL31() {
        return url("drm/v3.1/license_manager");
    }

    public URL getDrmRMServerURL() {
        return url("drm/v3/rights_manager");
    }

    private URL url(String path) {
        try {
            return new URL(settings.getProtocol(), settings.getHost(), settings.getPort(), "/" + path);
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("Bad backend URL for " + path, e);
        }
    }
}
