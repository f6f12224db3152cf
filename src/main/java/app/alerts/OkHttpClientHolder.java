/*
 * Wraps one OkHttpClient so it can be passed around as a single final reference.
 */
package app.alerts;

import okhttp3.OkHttpClient;

public final class OkHttpClientHolder {
    public final OkHttpClient client;

    public OkHttpClientHolder(OkHttpClient okHttpClient) {
        this.client = okHttpClient;
    }
}
