/*
 * Calls StreamSessionManager.Companion.create with three fake StreamSession objects, the second of
 * which refuses, and a SessionAuthorization that records the error code. Each fake writes its
 * acquire and release calls into the shared calls list. The test waits up to 10 s on a latch that
 * either onSessionAcquired or onError counts down, then checks the 403 code and the exact order of
 * calls. PlaybackParams is a dynamic proxy whose methods all return null.
 */
package com.symerex.client.connect.core.media.streammanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.media3.PlaybackParams;

import com.symerex.client.connect.core.media.session.authorization.SessionAuthorization;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Acquiring several stream sessions is all or nothing: a refused one releases those acquired before it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StreamSessionManagerTest {

    /**
     * This list stays consistent even if the manager calls the sessions from a thread other than
     * the test's.
     */
    private final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * A refusing session returns Status.Error with code 403; any other returns Success carrying
     * its name. Heartbeats always succeed, and the interval is 60 s.
     */
    private StreamSession lease(String name, boolean refused) {
        return new StreamSession() {
            @Override
            public Status acquire(PlaybackParams connection) {
                calls.add("acquire " + name);
                return refused ? new Status.Error("limit reached", "stream_limit_reached", 403L) : new Status.Success(name);
            }

            @Override
            public Status sendHeartbeat(PlaybackParams connection, long mediaTime) {
                return new Status.Success(name);
            }

            @Override
            public void release(PlaybackParams connection, long mediaTime) {
                calls.add("release " + name + " at " + mediaTime);
            }

            @Override
            public long getIntervalMillis() {
                return 60_000L;
            }
        };
    }

    @Test
    public void aRefusedSessionReleasesTheOnesAcquiredBeforeItAndTheErrorIsReported() throws InterruptedException {
        // A count of 1 means the first report of either kind ends the wait, so the code check
        // below is what shows an error was reported.
        CountDownLatch reported = new CountDownLatch(1);
        // A one-element array lets the anonymous class write the code back to the test.
        long[] code = {0};
        SessionAuthorization authorization = new SessionAuthorization() {
            @Override
            public Function0<Long> getGetMediaTime() {
                // Releases are stamped with this media time, which is why the expected call reads
                // "at 42".
                return () -> 42L;
            }

            @Override
            public void onSessionAcquired(String playbackUrl) {
                reported.countDown();
            }

            @Override
            public void onEvent(String instanceId, String type, long value) {
            }

            @Override
            public void onError(String message, String detail, long errorCode) {
                code[0] = errorCode;
                reported.countDown();
            }
        };

        // Every proxy method returns null, which works only for methods with reference return
        // types; a primitive return type would throw on the unboxing.
        PlaybackParams media = (PlaybackParams) java.lang.reflect.Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PlaybackParams.class}, (proxy, method, args) -> null);
        StreamSessionManager.Companion.create(media, authorization, Arrays.asList(lease("a", false), lease("b", true), lease("c", false)));

        assertTrue(reported.await(10, TimeUnit.SECONDS));
        assertEquals(403L, code[0]);
        // Acquisition stops at the refusal, so "c" is never acquired and only "a", the one
        // acquired before "b", is released.
        assertEquals(Arrays.asList("acquire a", "acquire b", "release a at 42"), calls);
    }
}
