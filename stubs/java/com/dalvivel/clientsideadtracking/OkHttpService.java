package com.dalvivel.clientsideadtracking;

import app.adtracking.model.ErrorDetail;
import app.adtracking.model.InitResponse;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import kotlin.Pair;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the HTTP service of the Harmonic client-side ad tracking SDK (com.dalvivel, not
 * served by Maven Central), with the members the app calls: the session init (a), the manifest
 * refresh (b), the metadata fetch and the beacon send. Each is a plain GET through OkHttp; a
 * failed request comes back as an ErrorDetail (the HTTP code, or -1 when no answer came) instead
 * of an exception. Failed requests are tried again up to the number of retries given.
 */
public final class OkHttpService {
    private final OkHttpClient client;
    private final int retries;

    public OkHttpService(int retries, List<? extends Interceptor> interceptors, List<? extends Interceptor> networkInterceptors) {
        this.retries = Math.max(0, retries);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        for (Interceptor interceptor : networkInterceptors) {
            builder.addNetworkInterceptor(interceptor);
        }
        this.client = builder.build();
    }

    /**
     * Starts a tracking session for a manifest: asks the manifest URL with initSession=true and
     * reads the session's manifest and tracking URLs from the JSON answer.
     */
    public Pair<InitResponse, List<ErrorDetail>> a(String manifestUrl) {
        HttpUrl url = HttpUrl.parse(manifestUrl);
        if (url == null) {
            return new Pair<>(null, Collections.singletonList(new ErrorDetail(-1, "GET::invalid URL", manifestUrl)));
        }
        String initUrl = url.newBuilder().addQueryParameter("initSession", "true").build().toString();
        Pair<String, ErrorDetail> answer = fetch(initUrl);
        if (answer.getSecond() != null) {
            return new Pair<>(null, Collections.singletonList(answer.getSecond()));
        }
        try {
            JSONObject json = new JSONObject(answer.getFirst());
            String sessionManifest = json.optString("manifestUrl", "");
            if (sessionManifest.isEmpty()) {
                return new Pair<>(null, Collections.singletonList(new ErrorDetail(-1, "no manifestUrl in the init answer", initUrl)));
            }
            String trackingUrl = json.has("trackingUrl") ? json.optString("trackingUrl") : null;
            return new Pair<>(new InitResponse(sessionManifest, trackingUrl), null);
        } catch (JSONException e) {
            return new Pair<>(null, Collections.singletonList(new ErrorDetail(-1, "GET::" + e.getMessage(), initUrl)));
        }
    }

    /** Asks for the manifest again (the program refresh); true when it answered. */
    public Pair<Boolean, ErrorDetail> b(String manifestUrl) {
        Pair<String, ErrorDetail> answer = fetch(manifestUrl);
        return new Pair<>(answer.getSecond() == null, answer.getSecond());
    }

    /** The body of a GET, or the error of the last try. */
    public Pair<String, ErrorDetail> fetch(String url) {
        ErrorDetail error = null;
        for (int attempt = 0; attempt <= retries; attempt++) {
            try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
                if (response.isSuccessful()) {
                    ResponseBody body = response.body();
                    return new Pair<>(body != null ? body.string() : "", null);
                }
                error = new ErrorDetail(response.code(), "GET::" + response.message(), url);
            } catch (IOException | IllegalArgumentException e) {
                error = new ErrorDetail(-1, "GET::" + e.getClass().getName() + ":: " + e.getMessage(), url);
            }
        }
        return new Pair<>(null, error);
    }

    /** Fires a tracking beacon; the answer's HTTP code, with an error when it was not a success. */
    public Pair<Integer, ErrorDetail> send(String url) {
        try (Response response = client.newCall(new Request.Builder().url(url).get().build()).execute()) {
            ErrorDetail error = response.isSuccessful() ? null : new ErrorDetail(response.code(), "GET::" + response.message(), url);
            return new Pair<>(response.code(), error);
        } catch (IOException | IllegalArgumentException e) {
            return new Pair<>(null, new ErrorDetail(-1, "GET::" + e.getClass().getName() + ":: " + e.getMessage(), url));
        }
    }
}
