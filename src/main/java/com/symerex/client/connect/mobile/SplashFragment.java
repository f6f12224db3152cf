/*
 * Splash screen fragment that, each time it starts, builds a text report of developer overrides
 * from many LogHelper calls, logs it as a warning and shows it in the loading prompt. It then
 * subscribes to the app start up sequence and resumes that sequence when it has not begun.
 * onCreateView caches the prompt view that onStart fills and onStop clears. onStart and onStop
 * work as a pair to create and dispose the single start up subscription held in startupObserver.
 * On tablet layouts onViewCreated loads splash images and registers a branding receiver, which
 * onDestroy unregisters.
 */
package com.symerex.client.connect.mobile;

import android.app.Activity;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.BaseFragment;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.lifecycle.AppLifecycle;
import com.symerex.client.connect.core.lifecycle.AppStartupSequence;
import com.symerex.client.connect.core.profile.CallbackAdapter;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.util.StringUtils;

import alert.AlertDialogBase;
import alert.AlertQueue;
import alert.ErrorAlert;
import app.resources.LogHelper;
import app.guide.AppUtils;
import images.ImageLoader;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.internal.disposables.DisposableHelper;
import io.reactivex.rxjava3.internal.observers.CallbackCompletableObserver;

/**
 * Splash screen fragment. Shows the developer overrides that are currently set and waits for the app start up
 * sequence to complete.
 */
public class SplashFragment extends BaseFragment {

    public static final int DEFAULT_FLAG = 0;

    /**
     * Prompt view found in onCreateView; onStart and onStop write to it and assume it was already
     * set, which the fragment lifecycle ensures because the view is created before start.
     */
    public TextView messageView;
    /**
     * Subscription to the start up Completable, kept so that onStop, or the next onStart, can
     * dispose it; null while no subscription is live.
     */
    public CallbackCompletableObserver startupObserver;
    /**
     * Local broadcast receiver for branding updates, registered only on tablet layouts; at most
     * one is registered at a time, and onDestroy unregisters it.
     */
    public ImpressionTracker brandingReceiver;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logging this with its identity lets separate fragment instances be told apart in the log
        // when the fragment is recreated.
        AppLogger.getInstance().log("C", "Splash Fragment - onCreate() this: " + this);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The super result is ignored; the returned view is the one inflated below.
        super.onCreateView(inflater, container, savedInstanceState);
        AppLogger.getInstance().log("C", "Splash Fragment - onCreateView() this: " + this);

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself; passing true would add it twice.
        View root = inflater.inflate(R.layout.fragment_splash, container, false);
        messageView = (TextView) root.findViewById(R.id.loading_prompt);
        // Runs each time the view is created, so a recreated view records the launch duration
        // again.
        AppLogger.getInstance().metrics.setAppLaunchDurationSecs();

        return root;
    }

    @Override
    public final void onDestroy() {
        // The receiver must be unregistered before super.onDestroy. After that point
        // requireContext may throw if the fragment has already been detached.
        AppLogger.getInstance().log("C", "Splash Fragment - OnDestroy() this: " + this);
        if (brandingReceiver != null) {
            // Nulling the field after unregistering keeps a later onDestroy or onViewCreated from
            // unregistering the same receiver a second time.
            LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(brandingReceiver);
            brandingReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public final void onResume() {
        super.onResume();
        AppLogger.getInstance().log("C", "Splash Fragment - onResume() this: " + this);

        // Reported from onResume, so it runs on every return to the fragment and not only on first
        // display.
        AppUtils.logScreenView("Splash");
    }

    @Override
    public final void onStart() {
        // Stays null unless the report below has some text. A null value keeps the prompt hidden,
        // as onStop left it.
        String overrides = null;
        super.onStart();
        AppLogger.getInstance().log("C", "Splash Fragment - onStart() this: " + this);

        // A subscription left from an earlier start is disposed first, so at most one start up
        // callback can reach this fragment.
        if (startupObserver != null) {
            DisposableHelper.dispose(startupObserver);
            startupObserver = null;
        }

        // The whole overrides report is built only when LogHelper.isDisabled() returns false.
        // Otherwise overrides stays null and no warning is logged.
        if (!LogHelper.isDisabled()) {
            final Boolean aBoolean = Boolean.TRUE;
            LogHelper.NotifyStrings.notifyUser();
            // Each group of overrides becomes its own string segment. The group fills a fresh
            // StringBuilder through appendIfNotEmpty or appendFlag, then freezes it with toString
            // so it can be joined later in a fixed order.
            String hostOverrides;
            if (!aBoolean.equals(null)) {
                hostOverrides = "";
            } else {
                // The host segment gathers host, VID, DNS, secure host, OAuth and client settings
                // into one builder, in the order they are appended here.
                StringBuilder hostLogString = new StringBuilder();
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018556);
                }
                LogHelper.appendIfNotEmpty("Host", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018532);
                }
                LogHelper.appendIfNotEmpty("VID", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018584);
                }
                if (StringUtils.isNotEmpty(null)) {
                    hostLogString.append("/");
                    hostLogString.append((String) null);
                }
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018592);
                }
                if (StringUtils.isNotEmpty(null)) {
                    hostLogString.append("/");
                    hostLogString.append((String) null);
                }
                LogHelper.checkResource(2132018640);
                LogHelper.checkResource(2132018639);
                LogHelper.appendIfNotEmpty("Host name DNS override", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018556);
                }
                LogHelper.appendIfNotEmpty("Secure host", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018574);
                }
                LogHelper.appendIfNotEmpty("Oauth host", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018575);
                }
                LogHelper.appendIfNotEmpty("Oauth port", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018535);
                }
                LogHelper.appendIfNotEmpty("Client ID", null, hostLogString);
                LogHelper.NotifyStrings.notifyUser();
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018536);
                }
                LogHelper.appendIfNotEmpty("Client secret", null, hostLogString);
                hostOverrides = hostLogString.toString();
            }

            LogHelper.SettingsStrings.loadSettings();
            // The in-home segment follows the same pattern: either an empty string or the text of
            // its own builder.
            String inHome;
            if (!aBoolean.equals(null)) {
                inHome = "";
            } else {
                StringBuilder inHomeLog = new StringBuilder();
                LogHelper.SettingsStrings.loadSettings();
                LogHelper.appendFlag("In home override enabled", null, inHomeLog);
                LogHelper.SettingsStrings.loadSettings();
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018561);
                }
                LogHelper.appendFlag("In home start up state enabled", null, inHomeLog);
                LogHelper.SettingsStrings.loadSettings();
                if (aBoolean.equals(null)) {
                    LogHelper.checkInt(2132018560);
                }
                LogHelper.checkString(2132018558);
                LogHelper.appendFlag("In home feature override enabled", null, inHomeLog);
                LogHelper.checkString(2132018558);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018551);
                }
                LogHelper.appendFlag("In home check enabled", null, inHomeLog);
                inHome = inHomeLog.toString();
            }

            // The misc segment has no branch. Its builder is always created, and whatever the
            // appends add becomes miscOverrides.
            StringBuilder miscLog = new StringBuilder();

            LogHelper.checkString(2132018541);
            LogHelper.appendFlag("Network change notification disabled", null, miscLog);

            LogHelper.checkString(2132018550);
            LogHelper.appendFlag("Tiny dancer enabled", null, miscLog);

            LogHelper.checkString(2132018549);
            LogHelper.appendFlag("Leak canary enabled", null, miscLog);

            LogHelper.checkString(2132018539);
            LogHelper.appendFlag("Extra logs enabled", null, miscLog);

            LogHelper.checkString(2132018512);
            LogHelper.appendFlag("All console logs on release build enabled", null, miscLog);

            LogHelper.checkString(2132018538);
            LogHelper.appendFlag("Use crashlytics", null, miscLog);

            LogHelper.checkString(2132018557);
            LogHelper.appendFlag("Ignore device registration", null, miscLog);

            LogHelper.checkString(2132018687);
            LogHelper.appendFlag("Use HTTP for non protected calls", null, miscLog);

            LogHelper.checkString(2132018597);
            LogHelper.appendFlag("Delay for debugger", null, miscLog);

            LogHelper.checkResource(2132018554);
            LogHelper.appendIfNotEmpty("GA tracking ID", null, miscLog);

            LogHelper.checkString(2132018614);
            LogHelper.appendFlag("Simulate random network errors", null, miscLog);

            LogHelper.checkString(2132018604);
            LogHelper.appendFlag("Display content property flags", null, miscLog);

            LogHelper.checkString(2132018609);
            LogHelper.appendFlag("Display content info badges", null, miscLog);

            // Unlike most flags in this method, the two auto-select season flags take their values
            // from LogHelper.ResumeFlags calls instead of a literal null.
            LogHelper.appendFlag("Auto-Select Season Enabled", LogHelper.ResumeFlags.isReady(), miscLog);

            LogHelper.appendFlag("Auto-Select Season Interval Enabled", LogHelper.ResumeFlags.checkDisabled(), miscLog);

            // checkDisabled() is called again here, apart from the call on the line above; the
            // extra check runs only when that result equals TRUE.
            if (aBoolean.equals(LogHelper.ResumeFlags.checkDisabled())) {
                LogHelper.checkInt(2132018665);
            }

            String miscOverrides = miscLog.toString();

            LogHelper.checkInt(2132018588);

            // The location, promo, display and phone segments that follow each use a plain builder
            // with no branch; an append that adds nothing leaves its segment empty.
            StringBuilder locationLog = new StringBuilder();
            LogHelper.checkResource(2132018520);
            LogHelper.appendIfNotEmpty("Blackout postal code", null, locationLog);

            LogHelper.checkString(2132018519);
            LogHelper.appendFlag("Blackout enabled on all channels", null, locationLog);

            String locationOverrides = locationLog.toString();

            StringBuilder promoLog = new StringBuilder();
            LogHelper.checkResource(2132018654);
            LogHelper.appendIfNotEmpty("Promotizr setting", null, promoLog);

            LogHelper.checkString(2132018585);
            LogHelper.appendFlag("Promotizr enabled", null, promoLog);

            String promoOverrides = promoLog.toString();

            // The new holder object is created and then dropped; no reference to it is kept.
            new LogHelper.EmptyHolder();

            StringBuilder displayLog = new StringBuilder();
            LogHelper.checkString(2132018603);
            LogHelper.appendFlag("Display channel number", null, displayLog);
            LogHelper.checkString(2132018514);
            LogHelper.appendFlag("Allow screen rotation", null, displayLog);

            String displayOverrides = displayLog.toString();

            StringBuilder phoneLog = new StringBuilder();
            LogHelper.checkResource(2132018652);
            LogHelper.appendIfNotEmpty("Fake phone number", null, phoneLog);
            String phoneOverrides = phoneLog.toString();

            StringBuilder locationOverrideLog = new StringBuilder();

            LogHelper.checkString(2132018564);
            LogHelper.appendFlag("Location detection override", null, locationOverrideLog);

            LogHelper.ToastStrings.logStartup();
            LogHelper.appendFlag("Dynamic location override enabled", null, locationOverrideLog);

            LogHelper.checkString(2132018564);
            // Location detection text is appended to locationOverrideLog before this branch, so
            // the first branch still returns whatever those two appends produced.
            String locationOverridesOverride;
            if (!aBoolean.equals(null)) {
                locationOverridesOverride = locationOverrideLog.toString();
            } else {
                Boolean locationOverrideFlag = Boolean.TRUE;
                LogHelper.checkString(2132018564);
                if (locationOverrideFlag.equals(null)) {
                    LogHelper.checkString(2132018562);
                }
                LogHelper.ToastStrings.logError();
                LogHelper.appendIfNotEmpty("Overridden zip code", null, locationOverrideLog);
                LogHelper.ToastStrings.logWarning();
                LogHelper.appendIfNotEmpty("Mock poll time in seconds", null, locationOverrideLog);
                LogHelper.ToastStrings.logStartup();
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018563);
                }
                LogHelper.appendFlag("Use invalid zip code", null, locationOverrideLog);
                LogHelper.checkKey(2132018598);
                LogHelper.appendFlag("Geo location disabled", null, locationOverrideLog);
                locationOverridesOverride = locationOverrideLog.toString();
            }

            // The access segment holds playback, pin, purchase and out-of-home checks. Each
            // override pair passes aBoolean.equals(null) as its flag value, and
            // Boolean.equals(null) returns false.
            StringBuilder accessLog = new StringBuilder();
            LogHelper.checkString(2132018593);
            LogHelper.appendFlag("Show video diagnostics info", null, accessLog);
            LogHelper.checkString(2132018674);
            LogHelper.appendFlag("Enable stream limit check", null, accessLog);
            LogHelper.checkString(2132018542);
            LogHelper.appendFlag("Disable playback", null, accessLog);
            LogHelper.checkString(2132018632);
            LogHelper.appendFlag("Force pin check", null, accessLog);
            LogHelper.checkString(2132018668);
            LogHelper.appendFlag("Show unsubscribed content", null, accessLog);
            LogHelper.checkString(2132018616);
            LogHelper.appendFlag("Enable recording OOH overrides", aBoolean.equals(null), accessLog);
            LogHelper.checkString(2132018616);
            // The inner boolean false is boxed to Boolean.FALSE before comparison, so this test
            // compares TRUE against FALSE.
            if (aBoolean.equals(aBoolean.equals(null))) {
                LogHelper.checkString(2132018616);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018612);
                }
                LogHelper.appendFlag("Enable play recordings OOH", null, accessLog);
            }
            LogHelper.checkString(2132018622);
            LogHelper.appendFlag("Enable VOD OOH overrides", aBoolean.equals(null), accessLog);
            LogHelper.checkString(2132018622);
            if (aBoolean.equals(aBoolean.equals(null))) {
                LogHelper.checkString(2132018622);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018613);
                }
                LogHelper.appendFlag("Enable play VOD OOH", null, accessLog);
            }
            LogHelper.checkString(2132018621);
            LogHelper.appendFlag("Enable same IP check overrides", aBoolean.equals(null), accessLog);
            LogHelper.checkString(2132018621);
            if (aBoolean.equals(aBoolean.equals(null))) {
                LogHelper.checkString(2132018621);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018620);
                }
                LogHelper.appendFlag("Enable same IP check", null, accessLog);
            }
            LogHelper.checkString(2132018631);
            LogHelper.appendFlag("Force not purchased", null, accessLog);
            LogHelper.checkString(2132018630);
            LogHelper.appendFlag("Force Enable fast forward", null, accessLog);

            LogHelper.checkInt(2132018682);
            String accessOverrides = accessLog.toString();

            StringBuilder audioLog = new StringBuilder();

            LogHelper.checkString(2132018515);
            LogHelper.appendFlag("Audio track override enabled", null, audioLog);

            LogHelper.checkString(2132018608);
            LogHelper.appendFlag("Audio track label mappings enabled", null, audioLog);

            String audioOverrides = audioLog.toString();

            StringBuilder remoteLoggingLog = new StringBuilder();
            LogHelper.checkString(2132018583);
            LogHelper.appendFlag("Print remote logging objects to console", null, remoteLoggingLog);
            String remoteLoggingOverrides = remoteLoggingLog.toString();

            StringBuilder vidOverridesLog = new StringBuilder();
            LogHelper.checkString(2132018607);
            LogHelper.appendFlag("Enable all vids", null, vidOverridesLog);
            String vidOverrides = vidOverridesLog.toString();

            StringBuilder timezoneLog = new StringBuilder();
            LogHelper.checkString(2132018589);
            LogHelper.appendFlag("Timezone param supported", null, timezoneLog);
            String timezoneOverrides = timezoneLog.toString();

            StringBuilder stethoLog = new StringBuilder();
            LogHelper.checkString(2132018544);
            LogHelper.appendFlag("Stetho is enabled", null, stethoLog);
            String stethoOverrides = stethoLog.toString();

            StringBuilder channelLog = new StringBuilder();
            LogHelper.checkString(2132018513);
            LogHelper.appendFlag("Allow external local channels", null, channelLog);
            String channelOverrides = channelLog.toString();

            LogHelper.checkString(2132018570);
            // The mock, refresh, single pass, stand by, scheduled recording, recommendations and
            // out-of-home segments each use the same two-way branch as the host segment. An empty
            // result adds nothing to the final report.
            String mockOverrides;
            if (!aBoolean.equals(null)) {
                mockOverrides = "";
            } else {
                StringBuilder mockLog = new StringBuilder();
                LogHelper.checkString(2132018570);
                LogHelper.appendFlag("Allow mocking", null, mockLog);
                LogHelper.checkResource(2132018571);
                LogHelper.appendIfNotEmpty("Network error URL", null, mockLog);
                LogHelper.checkInt(2132018569);
                LogHelper.checkResource(2132018572);
                LogHelper.appendIfNotEmpty("Response Error code", null, mockLog);
                mockOverrides = mockLog.toString();
            }
            LogHelper.checkInt(2132018644);
            LogHelper.checkInt(2132018645);
            LogHelper.checkInt(2132018641);
            LogHelper.checkInt(2132018642);

            StringBuilder alexaLog = new StringBuilder();
            LogHelper.checkString(2132018606);
            LogHelper.appendFlag("Enable Alexa", null, alexaLog);
            String alexaOverrides = alexaLog.toString();

            LogHelper.checkString(2132018629);
            String refreshOverride;
            if (!aBoolean.equals(null)) {
                refreshOverride = "";
            } else {
                StringBuilder refreshLog = new StringBuilder();
                LogHelper.checkString(2132018629);
                LogHelper.appendFlag("Refresh period override enabled", null, refreshLog);
                LogHelper.checkInt(2132018628);
                refreshOverride = refreshLog.toString();
            }

            StringBuilder os5OverridesLog = new StringBuilder();
            LogHelper.checkString(2132018656);
            LogHelper.appendFlag("Override enabled for V53", null, os5OverridesLog);
            LogHelper.checkString(2132018615);
            LogHelper.appendFlag("Recording enabled for V53", null, os5OverridesLog);
            String os5Overrides = os5OverridesLog.toString();

            LogHelper.checkString(2132018670);
            String singlePassOverrides;
            if (!aBoolean.equals(null)) {
                singlePassOverrides = "";
            } else {
                StringBuilder singlePassLog = new StringBuilder();
                LogHelper.checkString(2132018670);
                LogHelper.appendFlag("Override enabled for single pass auth", null, singlePassLog);
                LogHelper.checkString(2132018618);
                LogHelper.appendFlag("Single pass auth enabled", null, singlePassLog);
                singlePassOverrides = singlePassLog.toString();
            }

            LogHelper.checkString(2132018672);
            String standByOverrides;
            if (!aBoolean.equals(null)) {
                standByOverrides = "";
            } else {
                StringBuilder standByLog = new StringBuilder();
                LogHelper.checkString(2132018672);
                LogHelper.appendFlag("Override enabled for stand by screen", null, standByLog);
                LogHelper.checkString(2132018672);
                if (aBoolean.equals(null)) {
                    LogHelper.checkInt(2132018671);
                }
                LogHelper.checkString(2132018672);
                if (aBoolean.equals(null)) {
                    LogHelper.checkInt(2132018673);
                }
                standByOverrides = standByLog.toString();
            }

            LogHelper.MessageLoader.loadMessage();
            // Unlike the other branches, the DAI segment is chosen by comparing aBoolean with
            // bool, which is FALSE. The same bool is passed as the "Dai enabled" flag value, and
            // later as the OTT sign up flag value.
            final Boolean bool = Boolean.FALSE;
            String dfpOverride;
            // TRUE.equals(FALSE) is false, so its negation selects the empty-string branch.
            if (!aBoolean.equals(bool)) {
                dfpOverride = "";
            } else {
                StringBuilder dfpOverrideLog = new StringBuilder();
                LogHelper.MessageLoader.loadMessage();
                LogHelper.appendFlag("Dai enabled", bool, dfpOverrideLog);
                LogHelper.MessageLoader.loadMessage();
                LogHelper.appendIfNotEmpty("Ad Zone", null, dfpOverrideLog);
                dfpOverride = dfpOverrideLog.toString();
            }

            LogHelper.checkString(2132018661);
            String legasyOverrides;
            if (!aBoolean.equals(null)) {
                legasyOverrides = "";
            } else {
                StringBuilder legacyLog = new StringBuilder();
                LogHelper.checkString(2132018661);
                LogHelper.appendFlag("Override for scheduled recording API enabled", null, legacyLog);
                LogHelper.checkString(2132018661);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018617);
                }
                LogHelper.appendFlag("Scheduled recording API enabled", null, legacyLog);
                legasyOverrides = legacyLog.toString();
            }

            StringBuilder smartLockLog = new StringBuilder();
            LogHelper.checkString(2132018599);
            LogHelper.appendFlag("Smart lock disabled", null, smartLockLog);
            String smartLockOverrides = smartLockLog.toString();

            LogHelper.checkString(2132018634);
            String recommendationsOverride;
            if (!aBoolean.equals(null)) {
                recommendationsOverride = "";
            } else {
                StringBuilder recommendationsLog = new StringBuilder();
                LogHelper.checkString(2132018634);
                LogHelper.appendFlag("Override for hiding recommendations enabled", null, recommendationsLog);
                LogHelper.checkString(2132018634);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018633);
                }
                LogHelper.appendFlag("Hide recommendations on details screen enabled", null, recommendationsLog);
                recommendationsOverride = recommendationsLog.toString();
            }

            StringBuilder epgLog = new StringBuilder();
            LogHelper.checkString(2132018623);
            LogHelper.checkString(2132018623);
            // The EPG header and its three tab-indented property lines are appended to one
            // builder. If any of them produces text, they appear together as one block.
            LogHelper.appendFlag("Following EPG program properties is overridden for channel number null", null, epgLog);
            LogHelper.checkString(2132018623);
            LogHelper.appendFlag("\t\t\tisCatchupEnabled", null, epgLog);
            LogHelper.checkString(2132018623);
            LogHelper.appendFlag("\t\t\tisStartOverEnabled", null, epgLog);
            LogHelper.checkString(2132018623);
            LogHelper.appendFlag("\t\t\tisTimeShiftEnabled", null, epgLog);
            String epgOverrides = epgLog.toString();

            StringBuilder uxModeLog = new StringBuilder();
            LogHelper.checkString(2132018547);
            // An empty string is passed as the value here rather than null, as it is for the
            // switchgroup override below.
            LogHelper.appendIfNotEmpty("UX Mode", "", uxModeLog);
            String uxModeOverrides = uxModeLog.toString();

            StringBuilder subscriptionLog = new StringBuilder();
            LogHelper.checkResource(2132018647);
            LogHelper.appendIfNotEmpty("Account OOH Mode", null, subscriptionLog);
            LogHelper.checkResource(2132018675);
            LogHelper.appendIfNotEmpty("Account stream limit check", null, subscriptionLog);
            String subscriptionOverrides = subscriptionLog.toString();

            StringBuilder autoLoginLog = new StringBuilder();
            LogHelper.appendFlag("Auto Login Enabled", LogHelper.FlagReader.isEnabled(), autoLoginLog);
            String autoLoginOverrideIp;
            // The override IP becomes null when isActive() returns true and "" otherwise; either
            // value is then handed to appendIfNotEmpty below.
            if (LogHelper.FlagReader.isActive() && LogHelper.FlagReader.isActive()) {
                LogHelper.checkResource(2132018518);
                autoLoginOverrideIp = null;
            } else {
                autoLoginOverrideIp = "";
            }
            LogHelper.appendIfNotEmpty("Auto Login Override IP", autoLoginOverrideIp, autoLoginLog);
            String autoLoginOverrides = autoLoginLog.toString();

            StringBuilder switchgroupLog = new StringBuilder();
            LogHelper.checkString(2132018678);
            LogHelper.appendIfNotEmpty("Switchgroup Override", "", switchgroupLog);
            String switchgroupOverrides = switchgroupLog.toString();

            LogHelper.checkString(2132018680);
            LogHelper.checkString(2132018577);
            String outOfHomeOverrides;
            if (!aBoolean.equals(null)) {
                outOfHomeOverrides = "";
            } else {
                StringBuilder outOfHomeLog = new StringBuilder();
                LogHelper.checkString(2132018577);
                LogHelper.appendFlag("Out Of home override enabled", null, outOfHomeLog);
                LogHelper.checkString(2132018577);
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018576);
                }
                LogHelper.appendFlag("Out of home feature override enabled", null, outOfHomeLog);
                outOfHomeOverrides = outOfHomeLog.toString();
            }

            LogHelper.StringLoader.load();
            StringBuilder ottSignUpScreenOverride = new StringBuilder();
            // The checkString call runs only when LogHelper is not disabled. The sign up flag is
            // appended whatever that check does.
            if (!LogHelper.isDisabled()) {
                LogHelper.checkString(2132018648);
            }
            LogHelper.appendFlag("Show Ott Sign Up Screen", bool, ottSignUpScreenOverride);
            String ottSignUpOverrides = ottSignUpScreenOverride.toString();

            StringBuilder pcdOverrideLog = new StringBuilder();
            LogHelper.checkKey(2132018649);
            LogHelper.appendFlag("Use PCD For Home Screen", null, pcdOverrideLog);

            LogHelper.ErrorStrings.check();
            LogHelper.appendIfNotEmpty("PCD Population override", null, pcdOverrideLog);

            String pcdOverrideLogString = pcdOverrideLog.toString();

            // Record flags use appendDefault, which takes the builder first and the label second,
            // unlike appendFlag and appendIfNotEmpty.
            StringBuilder recFlagsLog = new StringBuilder();
            LogHelper.checkKey(2132018667);
            LogHelper.appendDefault(recFlagsLog, "Server Support Rec Enhancement");
            LogHelper.checkKey(2132018605);
            LogHelper.appendDefault(recFlagsLog, "DND Tagging Enable");
            LogHelper.checkKey(2132018619);
            LogHelper.appendDefault(recFlagsLog, "Soft Delete Enable");
            LogHelper.checkKey(2132018643);
            LogHelper.appendDefault(recFlagsLog, "Keep At Most Enable");
            String recFlagsEnd = recFlagsLog.toString();

            LogHelper.checkString(2132018638);
            // Within the HMM DAI segment, the ad zone value and the debug flag each have their own
            // nested branch. These appends run only when the outer branch takes its else path.
            String hmmDAIOverrides;
            if (!aBoolean.equals(null)) {
                hmmDAIOverrides = "";
            } else {
                StringBuilder hmmDAILog = new StringBuilder();
                LogHelper.checkKey(2132018637);
                LogHelper.appendFlag("Hmm Dai enabled", null, hmmDAILog);
                LogHelper.checkString(2132018638);
                String hmmDAIAdZoneOverride;
                if (aBoolean.equals(null)) {
                    LogHelper.checkResource(2132018635);
                    hmmDAIAdZoneOverride = null;
                } else {
                    hmmDAIAdZoneOverride = "";
                }
                LogHelper.appendIfNotEmpty("Hmm Ad Zone", hmmDAIAdZoneOverride, hmmDAILog);
                LogHelper.checkKey(2132018636);
                LogHelper.appendFlag("Hmm DAI Media Error FallBack enabled", null, hmmDAILog);

                LogHelper.checkString(2132018638);
                boolean isHmmDAIDebugEnabled;
                if (aBoolean.equals(null)) {
                    LogHelper.checkString(2132018555);
                    // isHmmDAIDebugEnabled gets the same false value that Boolean.equals(null)
                    // returns anywhere else.
                    isHmmDAIDebugEnabled = aBoolean.equals(null);
                } else {
                    isHmmDAIDebugEnabled = false;
                }
                LogHelper.appendFlag("Adding debug=true for HMM DAI Requests", isHmmDAIDebugEnabled, hmmDAILog);

                hmmDAIOverrides = hmmDAILog.toString();
            }


            // Segments are joined in a fixed order: host, in-home, misc, location, promo, display,
            // phone, location detection, access, audio, remote logging, VID, timezone, Stetho,
            // channel, mock, Alexa, refresh, V53, single pass, stand by, DAI, scheduled recording,
            // smart lock, recommendations, EPG, UX mode, account, auto login, switchgroup,
            // out-of-home, OTT sign up, PCD, record flags and HMM DAI. Appending "" adds nothing.
            StringBuilder overridesLogString = new StringBuilder("");

            overridesLogString.append(hostOverrides);
            overridesLogString.append(inHome);
            overridesLogString.append(miscOverrides);
            overridesLogString.append("");

            overridesLogString.append(locationOverrides);
            overridesLogString.append(promoOverrides);
            overridesLogString.append(displayOverrides);
            overridesLogString.append(phoneOverrides);

            overridesLogString.append(locationOverridesOverride);
            overridesLogString.append(accessOverrides);
            overridesLogString.append(audioOverrides);
            overridesLogString.append(remoteLoggingOverrides);

            overridesLogString.append(vidOverrides);
            overridesLogString.append(timezoneOverrides);
            overridesLogString.append(stethoOverrides);
            overridesLogString.append(channelOverrides);

            overridesLogString.append(mockOverrides);
            overridesLogString.append("");
            overridesLogString.append(alexaOverrides);
            overridesLogString.append(refreshOverride);

            overridesLogString.append(os5Overrides);
            overridesLogString.append(singlePassOverrides);
            overridesLogString.append(standByOverrides);
            overridesLogString.append(dfpOverride);

            overridesLogString.append(legasyOverrides);
            overridesLogString.append(smartLockOverrides);
            overridesLogString.append(recommendationsOverride);
            overridesLogString.append(epgOverrides);

            overridesLogString.append(uxModeOverrides);
            overridesLogString.append(subscriptionOverrides);
            overridesLogString.append(autoLoginOverrides);
            overridesLogString.append(switchgroupOverrides);

            overridesLogString.append("");
            overridesLogString.append(outOfHomeOverrides);
            overridesLogString.append("");
            overridesLogString.append(ottSignUpOverrides);

            overridesLogString.append(pcdOverrideLogString);
            overridesLogString.append(recFlagsEnd);
            overridesLogString.append(hmmDAIOverrides);

            String overrides2 = overridesLogString.toString();
            // The header is added only when at least one segment produced text. If every segment
            // is empty, overrides stays null. For example, a single non-empty segment S yields the
            // header, a newline, then S.
            if (overrides2.length() > 0) {
                overrides = " LMAO overrides currently set:" + "\n" + overrides2;
            }
        }

        // A non-null report is logged as a warning and also made visible in the prompt. onStop
        // hides it again, so it appears only while the fragment is started.
        if (overrides != null) {
            AppLogger.getInstance().warn("C", overrides);
            messageView.setText(overrides);
            messageView.setVisibility(View.VISIBLE);
        }

        // Wrapped by StartupErrorHandler below, which receives this fragment and this handler
        // together.
        final LastResortErrorHandler lastResortErrorHandler = new LastResortErrorHandler(this);
        AppStartupSequence as = AppManager.appLifecycle.startupSequence;
        Completable startupSequenceCompletable;
        // When the sequence is already INITIALIZED, an already-completed Completable is used
        // instead of pending. The success callback then fires right away, but only after hopping
        // to the main thread.
        if (as.state == AppStartupSequence.SequenceState.INITIALIZED) {
            startupSequenceCompletable = Completable.complete().observeOn(AndroidSchedulers.mainThread());
        } else {
            // observeOn makes both callbacks run on the Android main thread, whatever thread
            // pending completes on.
            startupSequenceCompletable = as.pending.observeOn(AndroidSchedulers.mainThread());
        }
        final StartupErrorHandler errorHandler = new StartupErrorHandler(this, lastResortErrorHandler);
        // subscribe(Action, Consumer) returns the RxJava callback observer as a Disposable, and
        // the cast stores it with its concrete type. The adapter is built with this fragment and
        // the code 3.
        startupObserver = (CallbackCompletableObserver) startupSequenceCompletable.subscribe(new CallbackAdapter(this, 3), errorHandler);

        // Resume the start up sequence if it has neither completed nor been started yet
        AppLifecycle appLifecycle = AppManager.appLifecycle;
        // Without a current activity the sequence is not resumed here, but the subscription above
        // stays active and waits for pending.
        Activity currentActivity = appLifecycle.currentActivity();
        if (currentActivity != null) {
            AppStartupSequence ass = appLifecycle.startupSequence;
            if (!ass.getCompleted()) {
                // resumeStartup runs only when the sequence is neither completed nor started. This
                // stops a second start from beginning it again while it is still running.
                if (!ass.started) {
                    appLifecycle.resumeStartup(currentActivity);
                }
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        AppLogger.getInstance().log("C", "Splash Fragment - onStop() this: " + this);

        // Disposing on stop means a start up result arriving while the fragment is stopped reaches
        // neither callback. The next onStart subscribes afresh.
        if (startupObserver != null) {
            DisposableHelper.dispose(startupObserver);
            startupObserver = null;
        }

        // Hide the status message
        messageView.setText(null);
        // GONE removes the prompt from layout, so it takes no space until onStart shows a report
        // again.
        messageView.setVisibility(View.GONE);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Images and the branding receiver are set up only on tablet layouts; on other layouts
        // brandingReceiver remains null.
        if (ClientUtils.isTabletLayout()) {
            // Splash images load only when the user is authenticated. The receiver below is
            // registered either way.
            if (ClientUtils.isAuthenticated()) {
                loadSplashImages();
            }

            // A receiver from an earlier view is unregistered first, because onViewCreated can run
            // again for the same fragment. Without this the old receiver would stay registered and
            // its reference would be lost.
            if (brandingReceiver != null) {
                LocalBroadcastManager.getInstance(requireContext()).unregisterReceiver(brandingReceiver);
                brandingReceiver = null;
            }

            brandingReceiver = new ImpressionTracker(this);
            // Only broadcasts with the action "action-branding-updated" reach the receiver, which
            // is built around this fragment.
            LocalBroadcastManager.getInstance(requireContext()).registerReceiver(brandingReceiver, new IntentFilter("action-branding-updated"));
        }

    }

    @Override
    public final boolean onAlert(AlertDialogBase alert) {
        // ErrorAlert instances are shown through showError with a CoreHandler built from 3. Every
        // other alert is shown directly against the current activity.
        if (alert instanceof ErrorAlert) {
            AlertQueue.getInstance();
            ((ErrorAlert) alert).showError(
                    getActivity(),
                    new com.symerex.client.connect.core.CoreHandler(3));
        } else {
            AlertQueue.getInstance();
            alert.show(getActivity());
        }
        // Returns true for every alert, whichever branch showed it.
        return true;
    }

    /**
     * Loads three named images into three ImageViews through the shared image loader taken from
     * AppManager dependencies.
     */
    public final void loadSplashImages() {
        ImageLoader adapter = AppManager.dependencies.getImageProvider().imageLoader;

        // requireView throws if the fragment's view has not been created. Calls made from
        // onViewCreated after super meet this requirement.
        View view = requireView();
        ImageView splashImage = (ImageView) view.findViewById(R.id.splash_image);
        // Each lookup is null-checked, so an id missing from the inflated layout is skipped and
        // the remaining images still load.
        if (splashImage != null) {
            ImageLoader loader = adapter;
            String imageId = "splash.png";
            loader.load(splashImage, imageId);
        }

        ImageView splashLogoImage = (ImageView) view.findViewById(R.id.splash_logo_image);
        if (splashLogoImage != null) {
            ImageLoader loader = adapter;
            String imageId = "splash_bg.png";
            loader.load(splashLogoImage, imageId);
        }

        ImageView starImage = (ImageView) view.findViewById(R.id.splash_star_image);
        if (starImage != null) {
            ImageLoader loader = adapter;
            String imageId = "tv_splash.png";
            loader.load(starImage, imageId);
        }
    }
}
