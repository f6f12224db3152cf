/*
 * Runs as RemoteLogger's upload thread and moves queued JSON log entries into RemoteLogger's
 * buffer in batches. It flushes that buffer once the flush interval has passed or the buffered
 * count reaches the flush threshold. It shares static state with RemoteLogger, both reading and
 * updating the last log time and the buffered count. After idleTimeout seconds with no entries,
 * the thread interrupts itself. The interrupt ends the loop through InterruptedException, and any
 * remaining entries are buffered and flushed before run returns.
 */
package com.symerex.client.connect.core.log;

import android.os.Process;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class RemoteLogUploader implements Runnable {

    @Override
    public final void run() {
        LinkedBlockingQueue queue = RemoteLogger.logQueue;
        // Background priority keeps uploading from competing with UI and playback threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        RemoteLogger.uploadThread.setName("uploadLogs");
        ArrayList<JSONObject> entries = new ArrayList<>();

        try {
            while (true) {
                // The timed wait lets the loop wake at least every 10 seconds, so the flush and
                // idle checks below still run when nothing is being logged.
                JSONObject first = (JSONObject) queue.poll(10L, TimeUnit.SECONDS);
                if (first != null) {
                    entries.add(first);
                    // After the first entry arrives, everything else already queued is taken
                    // without blocking, so a burst is handed over as one batch.
                    while (true) {
                        JSONObject next = (JSONObject) queue.poll();
                        if (next != null) {
                            entries.add(next);
                        } else {
                            break;
                        }
                    }
                }
                // Seconds since boot; elapsedRealtime is monotonic, so changes to the wall clock
                // do not disturb the interval and idle arithmetic.
                long now = SystemClock.elapsedRealtime() / 1000L;
                if (!entries.isEmpty()) {
                    RemoteLogger.lastLogTime = now;
                    RemoteLogger.bufferedLogCount += entries.size();
                    RemoteLogger.bufferLogs(entries);
                    entries.clear();
                }
                // Example: with flushInterval 60 and lastFlushTime 100, a pass at now = 160
                // flushes even if the buffered count is below flushThreshold.
                if (now - RemoteLogger.lastFlushTime >= RemoteLogger.flushInterval
                        || RemoteLogger.bufferedLogCount >= RemoteLogger.flushThreshold) {
                    RemoteLogger.flush();
                }
                long lastLogTime = RemoteLogger.lastLogTime;
                int idleTimeout = RemoteLogger.idleTimeout;
                // Nothing was logged for too long: stop this thread
                if (now - lastLogTime >= idleTimeout && idleTimeout > 0 && lastLogTime > 0L) {
                    // The interrupt flag makes the next timed poll throw InterruptedException,
                    // which leads into the final drain below.
                    RemoteLogger.uploadThread.interrupt();
                }
            }
        } catch (InterruptedException e) {
            // Whatever is still queued when the thread stops is buffered and flushed, so entries
            // logged just before the stop are still sent.
            queue.drainTo(entries);
            RemoteLogger.bufferLogs(entries);
            RemoteLogger.flush();
            return;
        }
    }
}
