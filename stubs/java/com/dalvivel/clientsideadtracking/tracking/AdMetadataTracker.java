package com.dalvivel.clientsideadtracking.tracking;

import com.dalvivel.clientsideadtracking.OkHttpService;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the ad metadata tracker of the Harmonic client-side ad tracking SDK (com.dalvivel,
 * not served by Maven Central), with the members the app calls: the progress listeners the
 * beacon client registers, a(metadataUrl, sessionId) to start tracking a session and b() to stop.
 * With no ad decisioning server behind the stand-in it reports no ad progress: it only keeps the
 * session it tracks, so a stop clears it and its listeners.
 */
public final class AdMetadataTracker {
    /** The listeners told of ad progress (the SDK's AdProgressListener). */
    public final CopyOnWriteArrayList<Object> progressListeners = new CopyOnWriteArrayList<>();
    public final Object player;
    public final OkHttpService service;
    private String metadataUrl;
    private String sessionId;

    public AdMetadataTracker(Object player, OkHttpService service) {
        this.player = player;
        this.service = service;
    }

    /** Starts tracking the session whose ad metadata lies at metadataUrl. */
    public synchronized void a(String metadataUrl, String sessionId) {
        this.metadataUrl = metadataUrl;
        this.sessionId = sessionId;
    }

    /** Stops tracking: the session and the listeners are dropped. */
    public synchronized void b() {
        metadataUrl = null;
        sessionId = null;
        progressListeners.clear();
    }
}
