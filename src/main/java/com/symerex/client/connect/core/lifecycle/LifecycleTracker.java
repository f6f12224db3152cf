package com.symerex.client.connect.core.lifecycle;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * The user session of the app process: its id, when it started, the screens viewed in it, whether
 * playback is on, and how long the app has been in the background. A session that stayed in the
 * background for {@link #SESSION_TIMEOUT_MS} or longer has timed out, and the next foreground starts
 * a new one ({@link #resetSession()}).
 */
public final class LifecycleTracker implements AppLifecycleListener {

    public static final long SESSION_TIMEOUT_MS = TimeUnit.MINUTES.toMillis(30);

    private static final LifecycleTracker INSTANCE = new LifecycleTracker();

    /** Flags kept for the life of the process, e.g. hints already shown once. */
    public final Map<String, Object> flags = new ConcurrentHashMap<>();

    /** Identifies this process to the stream-session service; stays the same for every session. */
    private final String trackingId = UUID.randomUUID().toString();

    private volatile String sessionId = UUID.randomUUID().toString();

    /** When the current session started (ms since the epoch). */
    public volatile long sessionSaveTime = System.currentTimeMillis();

    /** Screens viewed since the process started. */
    public volatile int globalIterationCount;

    /** Screens viewed in the current session. */
    public volatile int sessionScreenCount;

    /** Sessions started since the process started. */
    public volatile int sessionIterationCount = 1;

    public volatile boolean playing;

    public volatile boolean isInBackground;

    /** When the app last went to the background, 0 while it has not. */
    public volatile long backgroundStartTime;

    public static LifecycleTracker getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    /** Changes whenever a new session starts, so a holder can tell that the session changed. */
    public String getSessionMarker() {
        return sessionId;
    }

    public String getTrackingId() {
        return trackingId;
    }

    public int getIterationCount() {
        return globalIterationCount;
    }

    /** Starts a new session: a new id and start time, and no screens viewed in it yet. */
    public synchronized void resetSession() {
        sessionId = UUID.randomUUID().toString();
        sessionSaveTime = System.currentTimeMillis();
        sessionScreenCount = 0;
        sessionIterationCount++;
        backgroundStartTime = 0L;
        // the events that follow carry the new session
        com.symerex.client.connect.core.log.AppLogger.getInstance().commonPayload.startSession(sessionId, sessionSaveTime);
    }

    /** True once the app has been in the background for the session timeout or longer. */
    public boolean isSessionTimedOut() {
        long since = backgroundStartTime;
        return since != 0L && System.currentTimeMillis() - since >= SESSION_TIMEOUT_MS;
    }

    @Override
    public void onForeground(boolean firstForeground, boolean startupComplete) {
        isInBackground = false;
    }

    @Override
    public void onBackground(boolean startupComplete) {
        isInBackground = true;
        backgroundStartTime = System.currentTimeMillis();
    }
}
