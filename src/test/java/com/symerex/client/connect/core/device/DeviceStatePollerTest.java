/*
 * Tests DeviceStatePoller's registration and status timers on a virtual clock. RxJavaHooks send
 * the computation and IO schedulers to a TestScheduler, so ticks fire only when advanceTimeBy is
 * called. The poller's callback counts ticks in two fields. FixedConfig supplies a 60-second
 * status interval and a 300-second registration interval, and it completes load at once. The hooks
 * are reset after each test.
 */
package com.symerex.client.connect.core.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.symerex.client.connect.core.util.clientconfig.ClientConfig;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rx.plugins.RxJavaHooks;
import rx.schedulers.TestScheduler;

/** Device registration and status polling: intervals from the client config or the server, restarts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceStatePollerTest {

    private final TestScheduler clock = new TestScheduler();
    /**
     * onRegistrationPoll and onPoll both increment this count, so either callback counts as a
     * registration tick.
     */
    private int registrations;
    private int statusChecks;

    private static final class FixedConfig extends ClientConfig {
        FixedConfig() {
            getConfigMap().put("device_checkstatus_poll_interval", 60L);
            getConfigMap().put("device_register_poll_interval", 300L);
        }

        @Override
        public void load(Context context, Callback callback) {
            // Completes at once without reading anything, so only the intervals set in the
            // constructor apply.
            callback.onCompleted();
        }
    }

    private DeviceStatePoller poller;

    @Before
    public void setUp() {
        // The hooks are set before the poller is built, so every timer it schedules runs on the
        // virtual clock.
        RxJavaHooks.setOnComputationScheduler(scheduler -> clock);
        RxJavaHooks.setOnIOScheduler(scheduler -> clock);
        poller = new DeviceStatePoller(new FixedConfig());
        poller.devicePollingCallback = new DevicePollingCallback() {
            @Override
            public void onRegistrationPoll() {
                registrations++;
            }

            @Override
            public void onStatusCheckPoll() {
                statusChecks++;
            }

            @Override
            public void onPoll() {
                registrations++;
            }
        };
    }

    @After
    public void tearDown() {
        // Clears the hooks so that later tests get real schedulers again.
        RxJavaHooks.reset();
    }

    @Test
    public void statusChecksFollowTheConfigUntilTheServerSetsAnotherInterval() {
        assertEquals(60L, poller.getStatusCheckPollInterval());
        poller.startDeviceStatusCheckPolling();
        // The first status tick is due at 60 s, so none fires at 59 s and one fires at 60 s.
        clock.advanceTimeBy(59, TimeUnit.SECONDS);
        assertEquals(0, statusChecks);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(1, statusChecks);

        // The server's answer changes the interval; a restart drops the old timer.
        poller.statusCheckPollInterval = 10L;
        // The old subscription is kept so the test can check that the restart unsubscribed it.
        rx.Subscription old = poller.getStatusCheckSubscription();
        poller.startDeviceStatusCheckPolling();
        assertTrue(old.isUnsubscribed());
        clock.advanceTimeBy(30, TimeUnit.SECONDS);
        // Thirty seconds at a 10-second interval give 3 new ticks, plus the 1 from before, which
        // makes 4.
        assertEquals(4, statusChecks);

        // -1 means "no server value": the config's interval applies again.
        poller.statusCheckPollInterval = -1L;
        assertEquals(60L, poller.getStatusCheckPollInterval());
    }

    @Test
    public void registrationWaitsTheRestOfTheIntervalOnlyOnce() {
        // The 300 s interval and the 5 s first delay give ticks at 5 s and 305 s; only the first
        // wait is shortened.
        poller.startDeviceRegistrationPolling(300L, 5L);
        clock.advanceTimeBy(5, TimeUnit.SECONDS);
        assertEquals(1, registrations);
        clock.advanceTimeBy(299, TimeUnit.SECONDS);
        assertEquals(1, registrations);
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        assertEquals(2, registrations);
    }
}
