package com.symerex.client.connect.core.log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the app's log lines to the remote logging service. RemoteLoggerAppender hands each line that
 * passes its filters to {@link #send}; the line waits in {@link #logQueue} until the upload thread
 * (RemoteLogUploader) moves it to the buffer, and the buffer is posted as one JSON array when
 * {@link #flushInterval} seconds have passed since the last flush or {@link #flushThreshold} lines are
 * buffered. The upload thread ends after {@link #idleTimeout} seconds without a line and starts again with
 * the next one. Lines stay buffered while no {@link #uploadUrl} is set or an upload fails.
 */
public final class RemoteLogger {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    /** Lines sent and not yet taken by the upload thread. */
    public static final LinkedBlockingQueue<JSONObject> logQueue = new LinkedBlockingQueue<>();

    /** The thread that runs RemoteLogUploader; a new one is started when the last has ended. */
    public static volatile Thread uploadThread;

    /** Seconds (since boot) of the last line taken, 0 before the first. */
    public static volatile long lastLogTime;

    /** Seconds (since boot) of the last flush. */
    public static volatile long lastFlushTime;

    /** Lines buffered since the last flush. */
    public static volatile int bufferedLogCount;

    /** Seconds between flushes. */
    public static volatile int flushInterval = 60;

    /** Buffered lines that make a flush at once. */
    public static volatile int flushThreshold = 100;

    /** Seconds without a line after which the upload thread ends; 0 keeps it running. */
    public static volatile int idleTimeout = 300;

    /** Where the lines are posted; null keeps them buffered. */
    public static volatile String uploadUrl;

    public static volatile OkHttpClient httpClient = new OkHttpClient();

    private static final List<JSONObject> buffer = new ArrayList<>();

    private RemoteLogger() {
    }

    /** Queues one log line with its category, level, time (ms) and the extra dimensions, and makes sure the upload thread runs. */
    public static void send(String category, String message, String level, long timestamp, Map<String, String> metadata) {
        JSONObject line = new JSONObject();
        try {
            line.put("category", category);
            line.put("message", message);
            line.put("level", level);
            line.put("timestamp", timestamp);
            for (Map.Entry<String, String> entry : metadata.entrySet()) {
                line.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            return;
        }
        logQueue.offer(line);
        startUploadThread();
    }

    private static synchronized void startUploadThread() {
        if (uploadThread == null || !uploadThread.isAlive()) {
            uploadThread = new Thread(new RemoteLogUploader());
            uploadThread.setDaemon(true);
            uploadThread.start();
        }
    }

    /** Moves lines taken from the queue into the buffer that the next flush posts. */
    public static void bufferLogs(List<JSONObject> entries) {
        synchronized (buffer) {
            buffer.addAll(entries);
        }
    }

    /** The lines buffered and not yet uploaded. */
    public static List<JSONObject> pendingLogs() {
        synchronized (buffer) {
            return new ArrayList<>(buffer);
        }
    }

    /**
     * Posts the buffered lines as one JSON array. On success they are dropped; without an upload URL, or
     * when the upload fails, they stay for the next flush.
     */
    public static void flush() {
        lastFlushTime = android.os.SystemClock.elapsedRealtime() / 1000L;
        List<JSONObject> batch = pendingLogs();
        String url = uploadUrl;
        if (batch.isEmpty() || url == null) {
            return;
        }
        JSONArray body = new JSONArray();
        for (JSONObject line : batch) {
            body.put(line);
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(body.toString(), JSON)).build();
        try (Response response = httpClient.newCall(request).execute()) {
            if (response.isSuccessful()) {
                synchronized (buffer) {
                    buffer.subList(0, Math.min(batch.size(), buffer.size())).clear();
                }
                bufferedLogCount = Math.max(0, bufferedLogCount - batch.size());
            }
        } catch (IOException e) {
            // kept for the next flush
        }
    }
}
