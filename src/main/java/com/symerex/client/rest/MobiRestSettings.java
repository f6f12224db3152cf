package com.symerex.client.rest;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.symerex.client.connect.mobile.R;

/**
 * Where the backend is (protocol, host and port) and who calls it (device id, user name and
 * password). MobiRestConnector builds its base URL from the first three.
 */
public class MobiRestSettings {

    /**
     * The preference, in the app's default shared preferences, that holds the backend's base URL
     * (e.g. "https://host:8443/"). Without it the app's rest_base_url string is used.
     */
    public static final String BASE_URL_PREFERENCE = "rest_base_url";

    private final String protocol;
    private final String host;
    private final int port;
    private final String deviceId;
    private final String username;
    private final String password;

    public MobiRestSettings(String protocol, String host, int port, String deviceId, String username, String password) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.deviceId = deviceId;
        this.username = username;
        this.password = password;
    }

    /**
     * The settings for the base URL that the preference holds, else the app's default. A URL
     * without a port takes the protocol's default (443 for https, 80 otherwise).
     */
    public static MobiRestSettings fromPreferences(Context context, String deviceId) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String baseUrl = preferences.getString(BASE_URL_PREFERENCE, null);
        if (baseUrl == null || baseUrl.trim().isEmpty()) {
            baseUrl = context.getString(R.string.rest_base_url);
        }
        Uri uri = Uri.parse(baseUrl.trim());
        String protocol = uri.getScheme() != null ? uri.getScheme() : "https";
        int port = uri.getPort() > 0 ? uri.getPort() : ("https".equalsIgnoreCase(protocol) ? 443 : 80);
        return new MobiRestSettings(protocol, uri.getHost(), port, deviceId, null, null);
    }

    public String getProtocol() {
        return protocol;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    /**
     * The carrier/product/version of the operator in use, which fills the {carrierproductversion}
     * placeholder of the API paths (CarrierProductInterceptor); empty until an operator is chosen.
     */
    private volatile String carrierProductVersion = "";

    public String getCarrierProductVersion() {
        return carrierProductVersion;
    }

    public void setCarrierProductVersion(String carrierProductVersion) {
        this.carrierProductVersion = carrierProductVersion == null ? "" : carrierProductVersion;
    }
}
