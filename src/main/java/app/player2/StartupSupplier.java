/*
 * Kotlin Function0 whose result depends on the kind code and on a target whose expected type
 * changes with kind; a target of the wrong type throws ClassCastException. The third branch stamps
 * the first-screen time in the shared startup timings, sends a developer startup performance event
 * once, and hands the current user profile to the fragment's lifecycle handler. That branch
 * returns null.
 */
package app.player2;

import androidx.lifecycle.Lifecycle;

import app.debug.DevFlags;
import app.media.MediaUrlBuilder;
import metrics.TimingRecorder;
import app.resources.LogHelper;
import app.performance.PerformanceTask;
import profile.UserProfile;
import app.ui.DispatchRunnable;
import kotlin.jvm.functions.Function0;

import com.symerex.client.connect.core.ActivityLifeCycleActionHandler;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.EventPayload;
import com.symerex.client.connect.core.log.event.performance.DevStartupInfo;
import com.symerex.client.connect.core.log.event.performance.DevStartupPerformanceEvent;
import com.symerex.client.connect.core.log.event.performance.DevTaskInfo;
import com.symerex.client.connect.core.util.BuildInfo;
import com.symerex.client.connect.tv.TvControllerFragment;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.collections.SetsKt;

// kind 0 -> MediaUrlBuilder directives snapshot
// kind 1 -> EventPayload.Builder::buildRetaPayload supplier
// other kinds -> TvControllerFragment first-screen startup logging and UserProfile dispatch
public final class StartupSupplier implements Function0<Object> {
    public final int kind;
    public final Object target;

    public StartupSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // The set is seeded with the two BuildInfo directives and then receives the
                // builder's directives, so duplicates collapse: a builder directive equal to the
                // base directive adds nothing.
                Set set = SetsKt.mutableSetOf(new String[]{BuildInfo.getBaseDirective(), BuildInfo.getExtraDirective()});
                set.addAll(((MediaUrlBuilder) this.target).directives);
                return set;
            case 1:
                return ((EventPayload.Builder) this.target).buildRetaPayload();
            default:
                ((TvControllerFragment) this.target).getClass();
                TimingRecorder appFactory = AppStartupSequence.timings;
                // Only the first call records "first_screen"; later calls keep the earliest
                // timestamp.
                if (!((ConcurrentHashMap) appFactory.second).containsKey("first_screen")) {
                    ((ConcurrentHashMap) appFactory.second).put("first_screen", Long.valueOf(System.currentTimeMillis()));
                }
                // The static devEventSent flag is set before the event is built, so the developer
                // event is sent at most once, and only while developer flags are enabled.
                if (DevFlags.getEnabled() && !AppStartupSequence.devEventSent) {
                    AppStartupSequence.devEventSent = true;
                    DevStartupInfo devStartupInfo = AppLogger.getInstance().devStartupInfo;
                    TimingRecorder appFactory2 = AppStartupSequence.timings;
                    long storedLong = appFactory2.getStoredLong("app_created");
                    devStartupInfo.setAppCreationTime(storedLong);
                    devStartupInfo.setDeviceUpTime(appFactory2.getStoredLong("device_uptime"));
                    devStartupInfo.setPreloginDuration(appFactory.getDurationMillis("startup_to_login"));
                    devStartupInfo.setLoginDuration(appFactory.getDurationMillis("login"));
                    devStartupInfo.setStartupDuration(appFactory.getDurationMillis("startup"));
                    // The performance task runs from the stored app creation time to the
                    // first-screen time recorded above.
                    PerformanceTask performanceTask = new PerformanceTask(storedLong, appFactory.getStoredLong("first_screen"), "");
                    DevStartupPerformanceEvent devStartupPerformanceEvent = new DevStartupPerformanceEvent(new DevTaskInfo(performanceTask), devStartupInfo);
                    AppLogger.getInstance().sendEvent(devStartupPerformanceEvent);
                }
                UserProfile profile = AppManager.instance.getUserProfile();
                // getClass throws NullPointerException when there is no user profile, so the steps
                // below always have a non-null profile.
                profile.getClass();
                LogHelper.ToastStrings.logStartup();
                ActivityLifeCycleActionHandler activityLifeCycleActionHandler = ((TvControllerFragment) this.target).lifecycleHandler;
                // Without a lifecycle handler the profile is not dispatched at all.
                if (activityLifeCycleActionHandler != null) {
                    DispatchRunnable dispatchRunnable = new DispatchRunnable((TvControllerFragment) this.target, profile);
                    // run now once resumed, otherwise queue until the activity resumes
                    synchronized (activityLifeCycleActionHandler) {
                        // RESUMED is the last Lifecycle.State, so compareTo >= 0 holds only while
                        // the activity is resumed. The check and the queueing both happen under
                        // the handler's monitor.
                        if (activityLifeCycleActionHandler.getLifecycle().getCurrentState().compareTo(Lifecycle.State.RESUMED) >= 0) {
                            dispatchRunnable.run();
                        } else {
                            activityLifeCycleActionHandler.pendingActions.add(dispatchRunnable);
                        }
                    }
                }
                // Only kinds 0 and 1 return a value; this branch is run for its side effects.
                return null;
        }
    }
}
