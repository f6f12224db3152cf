package com.symerex.client.connect.core.log.event;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.symerex.client.connect.core.util.MiscUtils;
import com.symerex.client.util.TimeUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Builds the payload of a developer (performance) event. Unlike EventPayload it has no asset definition
 * to filter against: every field of each model put in is sent, numbers and booleans as they are, texts
 * only when not empty.
 */
public class DevEventPayload {

    public static class Builder {

        private final Map<String, Object> values = new LinkedHashMap<>();

        public Builder(RetaEventEnum ree) {
            values.put("event_name", ree.eventName);
            values.put("event_timestamp", TimeUtils.getTimestamp());
        }

        /** Adds the fields of a model whose toString() is its JSON form; anything else adds nothing. */
        public Builder put(Object data) {
            if (data == null) {
                return this;
            }
            JsonElement parsed;
            try {
                parsed = JsonParser.parseString(data.toString());
            } catch (RuntimeException e) {
                return this;
            }
            if (!parsed.isJsonObject()) {
                return this;
            }
            JsonObject object = parsed.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                if (!entry.getValue().isJsonPrimitive()) {
                    continue;
                }
                JsonPrimitive value = entry.getValue().getAsJsonPrimitive();
                if (value.isNumber()) {
                    values.put(entry.getKey(), value.getAsNumber());
                } else if (value.isBoolean()) {
                    values.put(entry.getKey(), value.getAsBoolean());
                } else if (!value.getAsString().isEmpty()) {
                    values.put(entry.getKey(), value.getAsString());
                }
            }
            return this;
        }

        public Builder put(String key, String value) {
            values.put(key, value);
            return this;
        }

        public kotlinx.serialization.json.JsonObject buildRetaPayload() {
            return MiscUtils.toJsonObject(values);
        }
    }
}
