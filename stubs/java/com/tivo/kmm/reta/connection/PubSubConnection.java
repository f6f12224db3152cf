// Stand-in for the maker's RETA analytics SDK (com.tivo.kmm.reta), not served by Maven Central:
// publishes a batch as one Pub/Sub publish request (each event's JSON, base64, as one message).
package com.tivo.kmm.reta.connection;

import android.util.Base64;

import app.log.RetaLogger;

import com.tivo.kmm.reta.api.EpgChannel;
import com.tivo.kmm.reta.api.PubSubSettings;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import kotlin.jvm.functions.Function0;
import kotlinx.serialization.json.Json;

import model.RetaEvent;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class PubSubConnection implements EventConnection {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final PubSubSettings settings;
    private final Function0<Long> clock;
    private final RetaLogger logger;
    private final OkHttpClient client = new OkHttpClient();

    public PubSubConnection(PubSubSettings settings, Function0<Long> clock, RetaLogger logger) {
        this.settings = settings;
        this.clock = clock;
        this.logger = logger;
    }

    @Override
    public EpgChannel publish(List<RetaEvent> events) {
        JSONArray messages = new JSONArray();
        try {
            for (RetaEvent event : events) {
                String text = Json.Default.encodeToString(RetaEvent.Companion.serializer(), event);
                JSONObject message = new JSONObject();
                message.put("data", Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
                JSONObject attributes = new JSONObject();
                attributes.put("published_at", String.valueOf(clock.invoke()));
                message.put("attributes", attributes);
                messages.put(message);
            }
        } catch (JSONException e) {
            return new EpgChannel(false, -1, 1, true, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
        String body = "{\"messages\":" + messages + "}";
        Request.Builder request = new Request.Builder().url(settings.endpoint).post(RequestBody.create(body, JSON));
        String token = settings.accessProvider == null ? null : settings.accessProvider.getAccessToken();
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try (Response response = client.newCall(request.build()).execute()) {
            boolean ok = response.isSuccessful();
            if (logger != null) {
                logger.logTrace("publish of " + events.size() + " events: HTTP " + response.code());
            }
            return new EpgChannel(ok, response.code(), ok ? 0 : 2, false, "", response.message());
        } catch (IOException e) {
            return new EpgChannel(false, -1, 3, true, e.getClass().getSimpleName(), String.valueOf(e.getMessage()));
        }
    }
}
