/*
 * Runs at launch as a sequencer task: it records upgrade and first-launch analytics, then asks the
 * server whether this app version may run and acts on the answer. execute compares the stored
 * last-launched version in LaunchInfo with the current one and logs how long an upgrade took. It
 * then fetches an UpgradeCheck through UpgradeChecker and, on success, stores the current version
 * as the last launched one. Depending on the action, it completes at once, shows a modal dialog
 * that completes on dismissal, or opens the upgrade screen and waits for a cancel broadcast caught
 * by UpgradeCancelReceiver. isCompleted is true when the client config switches the check off.
 */
package com.symerex.client.connect.core.sequencer.tasks

import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.deeplink2.DeepLinkBuilder
import app.disk.LocalizedStrings
import app.error.ErrorDialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.applifecycle.AppUpgradeFinishedEvent
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AndroidAppInfo
import com.symerex.client.connect.core.util.AppInfo
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.DeviceProfile
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.connect.core.util.UpgradeManager
import com.symerex.client.rest.CoreAPI
import com.symerex.client.rest.data.UpgradeCheck
import com.symerex.client.util.StringUtils as EmptyChecks
import services.AppNavigator
import services.Navigator
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Every path of execute ends in taskComplete (directly, on dialog dismissal or on the cancel
 * broadcast) or in taskError when the fetch fails.
 */
class AppVersionCheck(
    context: Context,
    val broadcaster: LocalBroadcastManager,
    val upgradeNotifier: UpgradeManager,
    val clientDictionary: LocalizedStrings,
    navigator: AppNavigator,
    val analytics: AppLogger,
    val upgradeChecker: UpgradeChecker,
    val launchInfo: LaunchInfo
) : SequencerTask(context) {
    val navigator: Navigator = navigator

    override fun execute() {
        // previousVersion is "" when nothing was stored, while lastLaunchVersion is "UNKNOWN" in
        // that case.
        val lastLaunchVersion = launchInfo.previousVersion
        val launchVersion = launchInfo.launchVersion
        val sharedPrefsManager = launchInfo.sharedPrefsManager
        val launchAnalytics = launchInfo.analytics
        // On a first launch the stored "UNKNOWN" differs from any current version, so this upgrade
        // block runs then too, with previous version "".
        if (launchInfo.lastLaunchVersion != launchVersion) {
            // Missing timestamps read as 0. For example, start 10000 and finish 25000 give 15000
            // ms, which becomes "15". If the finish is missing, the duration is zero or negative
            // and the string is "NA".
            val duration = sharedPrefsManager.prefs.getLong("app_upgrade_finish_timestamp", 0L) -
                sharedPrefsManager.prefs.getLong("app_upgrade_start_timestamp", 0L)
            val durationString: String = if (duration > 0L) {
                TimeUnit.MILLISECONDS.toSeconds(duration).toString()
            } else {
                "NA"
            }
            launchInfo.duration = durationString
            launchAnalytics.upgradeInfo.update(
                launchVersion,
                lastLaunchVersion,
                durationString,
                duration > 0
            )
            launchAnalytics.logEvent(AppUpgradeFinishedEvent())
            // Both timestamps are reset so the next upgrade is measured afresh.
            val editor = sharedPrefsManager.editor
            editor.putLong("app_upgrade_finish_timestamp", 0L)
            editor.apply()
            editor.putLong("app_upgrade_start_timestamp", 0L)
            editor.apply()
        }
        // An empty previous version marks a first launch. The launch type is removed with a
        // synchronous commit.
        if (EmptyChecks.isEmpty(lastLaunchVersion)) {
            launchAnalytics.appLaunchInfo.FirstLaunch = "yes"
            sharedPrefsManager.editor.remove("app_launch_type").commit()
        } else {
            launchAnalytics.appLaunchInfo.FirstLaunch = "no"
        }

        // The by-version endpoint, which also sends the product group, is used when either flag is
        // on.
        val tvChecks: Boolean =
            FeatureFlags.isUpgradeByVersionEnabled() || FeatureFlags.isProductGroupEnabled()
        val checkObservable =
            if (tvChecks) upgradeChecker.fetchUpgradeCheck(true) else upgradeChecker.fetchUpgradeCheck(false)
        checkObservable.subscribe(
            { upgradeCheck: UpgradeCheck? ->
                upgradeNotifier.upgradeCheck = upgradeCheck
                // The current version is stored only on a successful check. After a failed check,
                // the next launch still sees the old version and logs the upgrade again.
                val editor = launchInfo.sharedPrefsManager.editor
                editor.putString("LAST_LAUNCHED_APP_VERSION", launchInfo.launchVersion)
                editor.apply()
                // "deny" is tested first and null-safely, so it shows its dialog even when the URL
                // is empty. A null check falls to the next branch.
                if ("deny" == upgradeCheck?.getAction()) {
                    showUpgradeDialog(
                        upgradeCheck,
                        R.string.error,
                        R.string.device_not_supported,
                        R.string.ok
                    )
                } else if (upgradeCheck == null || EmptyChecks.isEmpty(upgradeCheck.getAction()) || EmptyChecks.isEmpty(
                        upgradeCheck.url
                    )
                ) {
                    // A check with no action or no URL ends here. Because this test comes before
                    // "allow" and "shutdown", a shutdown without a URL also completes here without
                    // a dialog.
                    launchInfo.analytics.upgradeInfo.update(launchVersion, lastLaunchVersion, launchInfo.duration, false)
                    taskComplete()
                } else if ("allow" == upgradeCheck.getAction()) {
                    launchInfo.analytics.upgradeInfo.update(
                        launchVersion,
                        lastLaunchVersion,
                        launchInfo.duration,
                        false
                    )
                    taskComplete()
                } else if ("shutdown" == upgradeCheck.getAction()) {
                    showUpgradeDialog(
                        upgradeCheck,
                        R.string.shutdown_title,
                        R.string.shutdown_message,
                        R.string.shutdown_button_label
                    )
                } else {
                    // Any other action registers the receiver before navigating, so a cancel
                    // broadcast sent from the upgrade screen is not missed. The task completes
                    // only when that broadcast arrives.
                    val receiver = UpgradeCancelReceiver()
                    broadcaster.registerReceiver(
                        receiver,
                        IntentFilter("com.symerex.mobiconnect.FORCE_UPGRADE_CANCELLED")
                    )
                    launchInfo.analytics.upgradeInfo.update(launchVersion, lastLaunchVersion, launchInfo.duration, true)
                    val deepLink =
                        DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(R.string.path_upgrade) + "?isDeepLink=false"
                    navigator.navigate(
                        deepLink,
                        1,
                        Intent()
                    )
                }
            },
            { throwable -> taskError(throwable) })
    }

    /**
     * A missing key yields false, so the check runs. Only an explicit false marks the task as
     * completed.
     */
    override fun isCompleted(): Boolean {
        val clientConfig = AppManager.dependencies.getClientConfig()
        return clientConfig.hasKey(UPGRADE_CHECK_KEY) && !clientConfig.getBoolean(UPGRADE_CHECK_KEY)
    }

    override fun onFinished() {}

    companion object {
        /** The client config switch of the version check; the check runs unless it is false. */
        private const val UPGRADE_CHECK_KEY = "enable_upgrade_check"
    }

    inner class UpgradeCancelReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Unregistering first means a repeated broadcast cannot call taskComplete a second
            // time.
            broadcaster.unregisterReceiver(this)
            taskComplete()
        }
    }

    /**
     * The server's message is shown when it has text; otherwise the localized default for message
     * is used.
     */
    fun showUpgradeDialog(
        upgradeCheck: UpgradeCheck?,
        title: Int,
        message: Int,
        buttonLabel: Int
    ) {
        val builder = ErrorDialog.Builder(ErrorType.GENERIC_ERROR)
        val msg =
            if (EmptyChecks.hasText(upgradeCheck?.message)) upgradeCheck?.message else clientDictionary.getString(message)
        builder.apply {
            this.title = clientDictionary.getString(title)
            this.message = msg
            positiveButton = buttonLabel
            errorCode = "NONE"
            // Modal: the button is the only way to close it, so its dismissal is the button click.
            prepare()
            dismissAction = {
                taskComplete()
            }
            show()
        }
    }

    /**
     * Reads the stored version once, at construction, so later preference writes do not change
     * these values.
     */
    class LaunchInfo(val sharedPrefsManager: SharedPrefsManager, val analytics: AppLogger, appInfo: AndroidAppInfo) {
        val launchVersion = appInfo.versionName
        /**
         * Set by execute to the seconds string or "NA"; stays "" until then.
         */
        var duration = ""
        val lastLaunchVersion: String? =
            sharedPrefsManager.prefs.getString("LAST_LAUNCHED_APP_VERSION", "UNKNOWN")

        // empty when no version was stored yet
        val previousVersion: String? = if (lastLaunchVersion != "UNKNOWN") lastLaunchVersion else ""
    }

    class UpgradeChecker(val api: CoreAPI, appInfo: AndroidAppInfo, val deviceInfo: DeviceProfile) {
        val appInfo: AppInfo = appInfo

        fun fetchUpgradeCheck(tvCheck: Boolean): rx.Single<out UpgradeCheck> {
            // The constructor only accepts AndroidAppInfo, so this cast holds.
            val androidAppInfo = appInfo as AndroidAppInfo
            val appVersion = androidAppInfo.versionName
            val productGroup = androidAppInfo.ctx.getString(R.string.default_config_product_group)
            val deviceType = if (deviceInfo.isTv()) {
                R.string.device_type_tv
            } else {
                R.string.device_type
            }
            val deviceTypeText = deviceInfo.context.getString(deviceType)
            // Lowercasing uses Locale.ROOT so the result does not depend on the device language's
            // case rules.
            val manufacturerName = Build.MANUFACTURER?.lowercase(Locale.ROOT) ?: ""

            // A non-blank override replaces the build manufacturer. Both the raw manufacturer and
            // the chosen one are sent.
            val manufacturer =
                if (EmptyChecks.hasText(DeviceIds.getManufacturerOverride())) {
                    DeviceIds.getManufacturerOverride()
                } else {
                    manufacturerName
                }
            val locale =
                androidAppInfo.locale.toString().lowercase(Locale.ROOT)
            val osVersion =
                DeviceIds.getOsVersion()
            val osType = "android"
            val osName = Build.VERSION.RELEASE.lowercase(Locale.ROOT)
            val language =
                androidAppInfo.locale.language
            // The two calls differ only in productGroup, which is sent first when tvCheck is true.
            if (tvCheck) {
                return api.checkForAppVersionUpgrade(
                    productGroup,
                    appVersion,
                    locale,
                    osVersion,
                    osName,
                    osType,
                    deviceTypeText,
                    manufacturerName,
                    manufacturer,
                    language
                )
            }
            return api.checkForAppUpgrade(
                appVersion,
                locale,
                osVersion,
                osName,
                osType,
                deviceTypeText,
                manufacturerName,
                manufacturer,
                language
            )
        }
    }
}
