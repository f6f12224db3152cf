package reta;

import android.content.Context;

import app.guide.AppUtils;
import app.log.RetaLogger;
import app.reta.EventLoggerSync;
import app.reta.EventPipeline;
import app.reta.EventPostValidationProcessor;
import app.reta.EventPreProcessor;
import app.reta.PendingEventLogger;

import com.symerex.client.reta.android.store.RoomEventStore;
import com.tivo.kmm.reta.api.PubSubSettings;
import com.tivo.kmm.reta.connection.PubSubConnection;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function4;

/**
 * The RETA pipeline instance that RetaLogManager builds and registers: the event pipeline with its
 * event store and its Pub/Sub connection (either stays null when it could not be created).
 * {@link Builder} collects the settings the instance is made from.
 */
public final class RetaConfig extends EventPipeline {

    public RoomEventStore eventStore;
    public PubSubConnection connection;

    public RetaConfig(ArrayList<EventLoggerSync<?>> eventLoggers, ArrayList<EventPreProcessor> eventFilters,
            ArrayList<EventPostValidationProcessor> eventDecorators, AppUtils applicationUtils, RetaLogger logger,
            ArrayList<PendingEventLogger> flushListeners, int batchSize, int batchInterval) {
        super(eventLoggers, eventFilters, eventDecorators, applicationUtils, logger, flushListeners, batchSize,
                batchInterval);
    }

    /**
     * The settings of one RETA instance. The loggers, processors and flush listeners start empty and
     * are added to in place; unset numbers are 0 and unset references null.
     */
    public static final class Builder {
        private final Context context;
        private final ArrayList<EventLoggerSync<?>> eventLoggers = new ArrayList<>();
        private final ArrayList<EventPreProcessor> eventFilters = new ArrayList<>();
        private final ArrayList<EventPostValidationProcessor> eventDecorators = new ArrayList<>();
        private final ArrayList<PendingEventLogger> flushListeners = new ArrayList<>();
        private AppUtils applicationUtils;
        private RetaLogger logger;
        private int batchSize;
        private int batchInterval;
        private int eventStorePersistorTime;
        private int maxEventStoreThreshold;
        private PubSubSettings pubSubSettings;
        private Function4<Integer, Integer, Integer, String, Unit> postOnErrorEvent;

        public Builder(Context context) {
            this.context = context;
        }

        public Context getContext() {
            return context;
        }

        public ArrayList<EventLoggerSync<?>> getEventLoggers() {
            return eventLoggers;
        }

        public ArrayList<EventPreProcessor> getEventFilters() {
            return eventFilters;
        }

        public ArrayList<EventPostValidationProcessor> getEventDecorators() {
            return eventDecorators;
        }

        public ArrayList<PendingEventLogger> getFlushListeners() {
            return flushListeners;
        }

        public AppUtils getApplicationUtils() {
            return applicationUtils;
        }

        public void setApplicationUtils(AppUtils applicationUtils) {
            this.applicationUtils = applicationUtils;
        }

        public RetaLogger getLogger() {
            return logger;
        }

        public void setLogger(RetaLogger logger) {
            this.logger = logger;
        }

        /** How many events go in one batch (RetaLogManager accepts 1 to 1000). */
        public int getBatchSize() {
            return batchSize;
        }

        public void setBatchSize(int batchSize) {
            this.batchSize = batchSize;
        }

        /** Seconds between batches. */
        public int getBatchInterval() {
            return batchInterval;
        }

        public void setBatchInterval(int batchInterval) {
            this.batchInterval = batchInterval;
        }

        /** Minutes after which stored events are deleted. */
        public int getEventStorePersistorTime() {
            return eventStorePersistorTime;
        }

        public void setEventStorePersistorTime(int eventStorePersistorTime) {
            this.eventStorePersistorTime = eventStorePersistorTime;
        }

        /** How many stored events make the logger publish at once. */
        public int getMaxEventStoreThreshold() {
            return maxEventStoreThreshold;
        }

        public void setMaxEventStoreThreshold(int maxEventStoreThreshold) {
            this.maxEventStoreThreshold = maxEventStoreThreshold;
        }

        public PubSubSettings getPubSubSettings() {
            return pubSubSettings;
        }

        public void setPubSubSettings(PubSubSettings pubSubSettings) {
            this.pubSubSettings = pubSubSettings;
        }

        /** Told of each failed send: sequence, slot, HTTP status and message. */
        public Function4<Integer, Integer, Integer, String, Unit> getPostOnErrorEvent() {
            return postOnErrorEvent;
        }

        public void setErrorCallback(Function4<Integer, Integer, Integer, String, Unit> errorCallback) {
            this.postOnErrorEvent = errorCallback;
        }
    }
}
