package app.alerts;

import okhttp3.u;

/**
 * Wraps the given client. The field is final and never changes after construction.
 */
public final class OkHttpClientHolder {
    public final u client;

    public OkHttpClientHolder(u okHttpClient) {
        this.client = okHttpClient;
    }
}
