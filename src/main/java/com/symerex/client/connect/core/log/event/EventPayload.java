/*
 * Builds analytics event payloads. The Builder reads an event definition (dimension key to type)
 * from a JSON asset and merges in common dimensions, plus custom common dimensions when the event
 * is not a heartbeat. It then copies values from AppLogger's model objects, keeping only keys the
 * definition declares and that have non-empty values. buildRetaPayload turns keys typed "number"
 * or "epoch" into numbers and returns a kotlinx JsonObject. The asset manager and both
 * common-dimension maps are static caches shared by every builder; loadJsonFromAsset needs the
 * asset manager to be set first.
 */
package com.symerex.client.connect.core.log.event;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.reflect.TypeToken;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.log.event.payload.AuthPlatform;
import com.symerex.client.connect.core.log.event.payload.AuthService;
import com.symerex.client.connect.core.log.event.payload.MediaStats;
import com.symerex.client.connect.core.log.event.payload.ServerClockInfoPayload;
import com.symerex.client.connect.core.log.event.payload.GarveTixInfo;
import com.symerex.client.connect.core.log.event.payload.error.ErrorClass;
import com.symerex.client.connect.core.lifecycle.LifecycleTracker;
import com.symerex.client.connect.core.util.MiscUtils;
import com.symerex.client.util.ServerClock;
import com.symerex.client.util.ServerClockInfo;
import com.symerex.client.util.StringUtils;
import com.symerex.client.util.TimeUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import kotlinx.serialization.json.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventPayload {

    /**
     * One Gson adapter, reused both for asset files and for model objects' JSON text, reads a JSON
     * object as a map of string keys to string values.
     */
    private static final TypeAdapter<Map<String, String>> sTypeAdapter = new Gson().getAdapter(new TypeToken<Map<String, String>>() { });
    /**
     * Set by the first Builder whose app context is available and reused afterwards;
     * loadJsonFromAsset opens files through it.
     */
    private static AssetManager sAssetManager;
    // Common dimensions are the same for every event, so they are loaded once and kept in memory for faster access.
    private static Map<String, String> commonDimensions = null;
    /**
     * Loaded on first use by setupCommonCustomDimensions, so it stays null until a non-heartbeat
     * event is built.
     */
    private static Map<String, String> customCommonDimensions = null;

    /**
     * Stores payload data
     */
    private final ConcurrentHashMap<String, Object> mPayloadContainer = new ConcurrentHashMap<>();

    /**
     * Stores the payload data in <key, value> format
     */
    private final ConcurrentHashMap<String, String> mDirectRequestPayload = new ConcurrentHashMap<>();

    private final JSONObject mPayloadJSON = new JSONObject();

    /**
     * A Instances of this class is used to build a event logging payload
     */
    public static class Builder {

        private EventPayload payload;

        private Map<String, String> eventMap;

        /**
         * The info calls below run in order, and a later value for the same key overwrites an
         * earlier one in the container.
         */
        public Builder(RetaEventEnum ree) {
            payload = new EventPayload();
            if(sAssetManager == null) {
                sAssetManager = getAssetManager();
                // With no app context, the constructor stops here and eventMap stays null.
                // put(Object) then adds nothing, and buildRetaPayload returns an empty object
                // because iterating the null map throws inside its try.
                if(sAssetManager == null) return;
            }
            // Spaces become underscores to form the asset name, for example "Playback Ended" reads
            // logging4.0/Playback_Ended.json.
            eventMap = loadJsonFromAsset(ree.eventName.replace(" ", "_"));
            // Usually leverage the run-time memory for common dimensions. As it will always be same.
            if(commonDimensions == null) {
                commonDimensions = loadJsonFromAsset("common_dimensions");
            }
            // Common keys are copied into this event's own map, which loadJsonFromAsset creates
            // fresh, so the cached map is never changed; a key in both files keeps the common
            // file's type.
            eventMap.putAll(commonDimensions);
            if(!ree.heartBeat) {
                setupCommonCustomDimensions(eventMap);
            }
            screenViewInfo();
            appInfo();
            deviceInfo();
            mediaInfo();
            userInfo();
            customData();
            sessionInfo();
            commonViewInfo(ree.eventName);
            retaContextInfo();
        }

        private AssetManager getAssetManager() {
            Context context = AppManager.getAppContext();
            if (context == null) return null;
            return context.getAssets();
        }


        /**
         * Use this method to transform a provided model that is to be
         * appended to this payload.
         *
         * @param obj, Model object whose toString() returns its JSON form.
         * @return Map<> of <dimension key, dimension value> present in both the event definition and the provided model object.
         */
        private Map<String, String> getPayloadData(Object obj) {
            HashMap<String, String> hMap = new HashMap<>();
            try {
                // The model's toString must produce a JSON object; a null obj throws
                // NullPointerException here, which the IOException handler does not catch.
                Map<String, String> args = sTypeAdapter.fromJson(obj.toString());
                Map<String, String> tuples;
                if (args != null) {
                    tuples = args;
                    if (eventMap != null) {
                        for(Map.Entry<String,String> entry: tuples.entrySet()) {
                            // Compare the element with the json and add it to payload only if conditions are satisfied.
                            if (eventMap.get(entry.getKey()) != null
                                    && StringUtils.isNotEmpty(entry.getValue().toString())) {
                                hMap.put(entry.getKey(), entry.getValue());
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A parse failure is logged, and the map returned has none of this model's values.
                AppLogger.getInstance().logError("EventPayload", "Got IOException in EventPayload", e);
            }
            return hMap;
        }

        /**
         * Long is tried before Double, so "42" becomes Long 42, "4.5" becomes Double 4.5, and
         * "abc" gives null.
         */
        private static Number parseNumber(String value) {
            Number number = null;
            try {
                number = Long.parseLong(value);
            } catch (NumberFormatException e) { /* Do nothing */ }
            try {
                if (number == null) {
                    number = Double.parseDouble(value);
                }
            } catch (NumberFormatException e) { /* Do nothing */ }
            return number;
        }

        /**
         * Number instances pass through unchanged; anything else is parsed from its string form,
         * and null stays null.
         */
        public static Number toNumeric(Object v) {
            if (v != null) {
                if (v instanceof Number) {
                    return (Number) v;
                }
                return parseNumber(v.toString());
            } else {
                return null;
            }
        }

        public EventPayload.Builder appInfo() {
            return put(AppLogger.getInstance().commonPayload.appInfo);
        }

        public EventPayload.Builder appLaunchInfo() {
            return put(AppLogger.getInstance().appLaunchInfo);
        }

        public EventPayload.Builder audioAndCCInfo(String mediaEventName) {
            // Only the "Subtitle/Audio Options" event carries this data; for every other name the
            // builder is returned unchanged.
            if (!Objects.equals(mediaEventName, "Subtitle/Audio Options")) return this;
            String jsonStr = AppLogger.getInstance().mediaInfo.getAudioAndCCInfo();
            if (jsonStr != null) {
                // Stored directly under json_string, so unlike put(Object) it is not filtered by
                // the event definition.
                put("json_string", jsonStr);
            }
            return this;
        }

        public EventPayload.Builder authPlatform(AuthPlatform data) {
            return put(data);
        }

        public EventPayload.Builder authService(AuthService data) {
            return put(data);
        }

        public EventPayload.Builder blackOutInfo() {
            return put(AppLogger.getInstance().blackOutInfo);
        }

        public Builder commonViewInfo(String eventName) {
            // event_name and event_timestamp go straight into the container through put(String,
            // String), so they are present whatever the event's asset file declares.
            this.put("event_name", eventName);
            this.put("event_timestamp", String.valueOf(TimeUtils.getTimestamp()));
            return put(AppLogger.getInstance().commonPayload.commonInfo);
        }

        public Builder customData() {
            return put(AppLogger.getInstance().commonPayload.customData);
        }

        public Builder deviceInfo() {
            return put(AppLogger.getInstance().commonPayload.deviceInfo);
        }

        public Builder displayContentInfo() {
            return put(AppLogger.getInstance().contentInfo);
        }

        public Builder errorDevInfo() {
            return put(AppLogger.getInstance().errorDevInfo);
        }

        public Builder errorInfo() {
            return put(AppLogger.getInstance().errorInfo);
        }

        public Builder filters() {
            String value = AppLogger.getInstance().commonPayload.filters;
            if (StringUtils.isNotEmpty(value)) {
                // The filters value is added only when non-empty, and it bypasses the
                // event-definition filter.
                payload.mPayloadContainer.put("filters", value);
            }
            return this;
        }

        public Builder globalIterationCount() {
            ConcurrentHashMap hMp = payload.mPayloadContainer;
            // The tracker's count is stored as is rather than as a string, and buildRetaPayload
            // keeps a Number unchanged.
            hMp.put("global_iteration_count",
                    LifecycleTracker.getInstance().globalIterationCount);
            return this;
        }

        public Builder hmmDaiInfo() {
            return put(AppLogger.getInstance().hmmDaiInfo);
        }

        public Builder hptSuccessInfo() {
            return put(AppLogger.getInstance().hptSuccessInfo);
        }

        public Builder locationInfo() {
            return put(AppLogger.getInstance().commonPayload.locationInfo);
        }

        public Builder mediaContentInfo() {
            return put(AppLogger.getInstance().programInfo);
        }

        public Builder mediaErrorInfo() {
            return put(AppLogger.getInstance().mediaErrorInfo);
        }

        public Builder mediaInfo() {
            return put(AppLogger.getInstance().mediaInfo);
        }

        public Builder mediaStats() {
            return put(AppLogger.getInstance().mediaStats);
        }

        public Builder mediaStatsWithErrorInfo(MediaStats mediaStats) {
            // The stats are added before validation, so they are in the payload even when an error
            // event is raised below.
            put(mediaStats);
            // Empty timestamps count as 0, and non-numeric text throws NumberFormatException out
            // of this method.
            long MST = StringUtils.isNotEmpty(mediaStats.MediaStartedTimestamp) ? Long.parseLong(mediaStats.MediaStartedTimestamp) : 0;
            long MET = StringUtils.isNotEmpty(mediaStats.MediaLastTimestamp) ? Long.parseLong(mediaStats.MediaLastTimestamp) : 0;
            // Example: MST 1000 and MET 900, or an empty MST, fail this check and produce a
            // SYSTEM_ERROR event tied to the current program info.
            if (MST <= 0 || MET <= 0 || MST > MET) {
                long At = System.currentTimeMillis();
                // Incorrect MST/MET detected: log it and create a SDK error event with SYSTEM_ERROR
                // error class with the error details.
                final String PUBLISHER = "EventPayload";
                String mediaStsString = new StringBuilder("logPlaybackEndedEvent Incorrect MST/MET detected!").append(" At- ").append(At)
                            .append(" : MST- ").append(MST)
                            .append(" : MET- ").append(MET)
                            .toString();
                AppLogger.getInstance().logError(PUBLISHER, mediaStsString);
                AppLogger.getInstance().logEvent(
                        new ErrorEvent(ErrorClass.SYSTEM_ERROR.toString(),
                                mediaStsString,
                                "",
                                AppLogger.getInstance().programInfo)
                );
            }
            long VSP = StringUtils.isNotEmpty(mediaStats.VideoStartPosition) ? Long.parseLong(mediaStats.VideoStartPosition) : 0;
            long VEP = StringUtils.isNotEmpty(mediaStats.VideoLastPosition) ? Long.parseLong(mediaStats.VideoLastPosition) : 0;
            // When both positions are 0 or empty, the position check is skipped entirely.
            if (VSP == 0 && VEP == 0) return this;
            // Example: VSP 500 and VEP 300 fail this check and raise a second SYSTEM_ERROR event,
            // independent of the timestamp check.
            if (VSP > VEP) {
                long At = System.currentTimeMillis();
                // Incorrect VSP/VEP detected: log it and create a SDK error event with SYSTEM_ERROR
                // error class with the error details.
                final String PUBLISHER = "EventPayload";
                String mediaStsString = new StringBuilder("logPlaybackEndedEvent Incorrect VSP/VEP detected!").append(" At-").append(At)
                        .append(" : VSP- ").append(VSP)
                        .append(" : VEP- ").append(VEP)
                        .toString();

                AppLogger.getInstance().logError(PUBLISHER, mediaStsString);
                AppLogger.getInstance().logEvent(
                        new ErrorEvent(ErrorClass.SYSTEM_ERROR.toString(),
                                mediaStsString,
                                "",
                                AppLogger.getInstance().programInfo)
                );
            }
            return this;
        }

        public Builder navigationInfo() {
            return put(AppLogger.getInstance().navigationInfo);
        }

        public Builder pinInfo() {
            return put(AppLogger.getInstance().pinInfo);
        }

        public Builder playbackBufferingInfo() {
            return put(AppLogger.getInstance().playbackBufferingInfo);
        }

        public Builder programBufferingInfo() {
            return put(AppLogger.getInstance().programBufferingInfo);
        }

        /**
         * Embed the specified data into the payload.
         *
         * @param key   the key of the data
         * @param value the value of the data
         * @return the payload builder
         */
        public Builder put(String key, String value) {
            // Stored without checking the event definition, so any key passed here reaches the
            // payload.
            payload.mPayloadContainer.put(key, value);
            return this;
        }

        public Builder referrerInfo() {
            return put(AppLogger.getInstance().referrerInfo);
        }

        public Builder retaContextInfo() {
            // Adds nothing and returns the builder unchanged.
            return this;
        }

        public Builder screenInstanceId() {
            String value = AppLogger.getInstance().commonPayload.screenInstanceId;
            if (StringUtils.isNotEmpty(value)) {
                payload.mPayloadContainer.put("screen_instance_id", value);
            }
            return this;
        }

        public Builder screenViewInfo() {
            return put(AppLogger.getInstance().screenViewInfo);
        }

        public Builder searchInfo() {
            return put(AppLogger.getInstance().searchInfo);
        }

        public Builder serverClockInfo() {
            ServerClockInfo info = ServerClock.getInstance().clockInfo;
            // With no clock info yet, a placeholder of zeros and status "Failed" is sent, so the
            // payload still carries the clock fields.
            if (info == null) info = new ServerClockInfo(0L, 0L, 0L, "Failed", 0L, "");
            return put(new ServerClockInfoPayload(info));
        }

        public Builder sessionInfo() {
            return put(AppLogger.getInstance().commonPayload.sessionInfo);
        }

        public Builder sessionScreenCount() {
            ConcurrentHashMap hMp = payload.mPayloadContainer;
            // Like globalIterationCount, this stores the tracker's value directly instead of a
            // string.
            hMp.put("iteration_count", LifecycleTracker.getInstance().sessionIterationCount);
            return this;
        }

        public JsonObject buildRetaPayload() {
            final ConcurrentHashMap<String, Object> payloadContainer = payload.mPayloadContainer;
            // The copy is what gets converted, so the builder's container keeps its original
            // string values and the method can be called again.
            final ConcurrentHashMap<String, Object> payload = new ConcurrentHashMap<>(payloadContainer);
            try {
                for (Map.Entry<String, String> entry : eventMap.entrySet()) {
                    String key = entry.getKey();
                    String type = entry.getValue();
                    // Example: with "duration" typed "number", a stored "12" becomes 12 and "abc"
                    // removes the key; a numeric key that was never stored stays absent.
                    if ("number".equals(type) || "epoch".equals(type)) {
                        Number value = Builder.toNumeric(payloadContainer.get(key));
                        if (value != null) {
                            payload.put(key, value);
                        } else {
                            payload.remove(key);
                        }
                    }
                }
                return MiscUtils.toJsonObject(payload);
            } catch (Exception e) {
                e.printStackTrace();
                return new JsonObject(new HashMap<>());
            }
        }

        public void setupCommonCustomDimensions(Map<String, String> map) {
            // Loaded once and shared; callers pass their own map, so the cached map itself is only
            // read.
            if (customCommonDimensions == null) {
                customCommonDimensions = loadJsonFromAsset("common_custom_dimensions");
            }
            map.putAll(customCommonDimensions);
        }

        public Builder garveTixInfo() {
            GarveTixInfo garveTixInfo = AppLogger.getInstance().garveTixInfo;
            // The array is read and then reset, so each batch of collected entries is sent with
            // only one event; it is stored as JSON text under "trickplays".
            JSONArray arr = garveTixInfo.getGarveTixInfoArray();
            garveTixInfo.resetGarveTixInfoArray();
            return this.put("trickplays", arr.toString());
        }

        public Builder upgradeInfo() {
            return put(AppLogger.getInstance().upgradeInfo);
        }

        public Builder userInfo() {
            return put(AppLogger.getInstance().commonPayload.userInfo);
        }

        /**
         * Map the provided model payload object to the eventPayload Json object.
         *
         * @param data, Model object whose toString() returns its JSON form.
         * @return the builder object
         */
        public Builder put(Object data) {
            // Values are filtered through getPayloadData, so only keys declared for this event
            // with non-empty values are added.
            Map<String, String> retaPayloadData = getPayloadData(data);
            payload.mPayloadContainer.putAll(retaPayloadData);
            return this;
        }
    }

    public static Map<String, String> loadJsonFromAsset(String fileName) {
        Map<String, String> eventMap = new HashMap<>();
        // Every definition lives under logging4.0/, and the caller supplies the name without the
        // .json extension.
        String file = "logging4.0/"+fileName+".json";

        // sAssetManager must already be set by a Builder; a missing or unreadable file is logged,
        // and an empty map is returned.
        try (InputStream inputStream = sAssetManager.open(file)) {
            Reader reader = new BufferedReader(new InputStreamReader(inputStream));
            Map<String, String> dimensions = sTypeAdapter.fromJson(reader);
            // A fresh HashMap is returned on every call, so callers may modify it without touching
            // other callers' maps.
            eventMap.putAll(dimensions);
        } catch (IOException e) {
            AppLogger.getInstance().logError("EventPayload", "Can't read file: {}, error: {}", file, e);
        }
        return eventMap;
    }
    /**
     * Get the payload <key ,value> format
     *
     * @return The payload data
     */
    public Map<String, String> getDirectRequestPayload() {
        return this.mDirectRequestPayload;
    }


    @Override
    public String toString() {
        // Only the container built by the Builder is shown; the direct request map is left out.
        return mPayloadContainer.toString();
    }
}
