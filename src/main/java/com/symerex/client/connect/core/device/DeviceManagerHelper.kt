/*
 * Drives the device check that foreground and login sequences wait on, and the polling that
 * repeats it during the session. runDeviceCheck stores the sequence type and callback, then asks
 * for the device status when the enable_device_status_check config is on, or goes straight to
 * proceedAfterCheck. proceedAfterCheck registers now or schedules registration, depending on how
 * long ago the last good registration was. The three callbacks built in init route results:
 * registration starts polling and releases the waiting sequence, and status results fail open or,
 * for an inactive device, call cleanUpAndLogout. The last-registration timestamp in preferences is
 * shared state: 0 means none stored and -1 means invalidated.
 */
package com.symerex.client.connect.core.device

import android.content.Context
import com.hay.tv.platform.R
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.sequencer.tasks.DeviceRegistration
import com.symerex.client.connect.core.sequencer.tasks.DeviceStatusCheck
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.device.DeviceRegisterResponse
import com.symerex.client.rest.data.device.DeviceStatus
import com.symerex.client.util.TimeUtil
import app.error.ErrorDialog
import debug.DebugFlags
import app.media.PlaybackSession as MediaSessionHolder

/**
 * lifecycle is used only in init to add a background listener and is not kept as a field.
 */
class DeviceManagerHelper constructor(
    private val deviceManager: DeviceManager,
    private val loginController: LoginController,
    private val clientConfig: ClientConfig,
    private val preferences: SharedPrefsManager,
    private val context: Context,
    lifecycle: AppLifecycle
) {
    /**
     * Names who started the current check: runDeviceCheck sets FOREGROUND or LOGIN, and each poll
     * tick sets IN_APP_SESSION; every callback reads it to choose between releasing the sequence,
     * logging out or doing nothing.
     */
    enum class SequenceType {
        FOREGROUND,
        LOGIN,
        IN_APP_SESSION
    }

    /**
     * Created on first access, so its default intervals are read from clientConfig at that moment
     * and not when the helper is constructed.
     */
    private val poller: DeviceStatePoller by lazy { DeviceStatePoller(clientConfig) }

    enum class FlowType {
        REGISTRATION_ONLY,
        POLLING
    }

    private val registrationCallback: DeviceRegistrationCallback
    private val statusCallback: DeviceStatusCallback
    private val pollingCallback: DevicePollingCallback

    /**
     * startRegistration reads this directly, so it throws if neither runDeviceCheck nor a poll
     * tick has set it yet.
     */
    lateinit var sequenceType: SequenceType
    /**
     * Only runDeviceCheck assigns it, yet every success path calls it, so a check has to have run
     * before any callback fires.
     */
    lateinit var deviceCheckCallback: DeviceCheckCallback

    /**
     * Chosen once at construction; a later change to the config value does not switch the flow for
     * this instance.
     */
    private val flowType: FlowType = if (clientConfig.getBoolean("enable_device_status_check")) {
        FlowType.POLLING
    } else {
        FlowType.REGISTRATION_ONLY
    }

    init {
        // Stop polling when app is pushed to background, polling is not restarted on foregrounding
        lifecycle.addListener(object : AppLifecycleListener {
            override fun onForeground(isFirstLaunch: Boolean, isColdStart: Boolean) {
                // no op
            }

            // Polling stops on every backgrounding, whether or not isClosing is set, and nothing
            // here starts it again on foreground.
            override fun onBackground(isClosing: Boolean) {
                AppLogger.getInstance().debug(TAG, "App backgrounded, stop polling")
                stopPolling()
            }
        })

        registrationCallback = object : DeviceRegistrationCallback {
            override fun onSuccess(response: DeviceRegisterResponse?) {
                // Stays false for a null response, so an in-app registration with no body changes
                // nothing.
                var pollIntervalChanged = false
                if (null != response) {
                    // Registration successful, store last successful timestamp in preferences
                    val timestamp = TimeUtil.getCurrentTimeSeconds()
                    val editor = preferences.editor
                    editor.putLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, timestamp)
                    editor.apply()

                    // Update polling interval if is different from saved value
                    pollIntervalChanged =
                        response.device_register_poll_interval.toLong() !=
                                poller.getRegistrationPollInterval()
                    poller.registrationPollInterval = response.device_register_poll_interval.toLong()
                }

                // restartPolling task if IN_APP_SESSION and interval updated OR not IN_APP_SESSION
                if (pollIntervalChanged || SequenceType.IN_APP_SESSION != sequenceType) {
                    startDevicePolling(isLoginRequest = true)
                    deviceCheckCallback.onSuccess()
                }
            }

            override fun onFailure(throwable: Throwable) {
                // A failed in-app registration leaves the running timers as they are; otherwise
                // polling starts with isLoginRequest false, so status polling then depends on the
                // stored timestamp.
                if (SequenceType.IN_APP_SESSION != sequenceType) {
                    AppLogger.getInstance().debug(TAG, "deviceRegistrationCallback Not IN_APP_SESSION, start polling")
                    startDevicePolling(isLoginRequest = false)
                    deviceCheckCallback.onSuccess()
                }
            }
        }

        statusCallback = object :
            DeviceStatusCallback {
            override fun onSuccess(checkStatus: DeviceStatus?) {
                // A missing status is treated like an active device.
                if (null == checkStatus) {
                    AppLogger.getInstance().info(TAG, "Device status check response is null, Fail open!")
                    proceedAfterCheck()
                } else {
                    // Update interval if changed
                    val pollIntervalChanged = checkStatus.device_checkstatus_poll_interval.toLong() !=
                            poller.getStatusCheckPollInterval()

                    // Store in-memory for session
                    poller.statusCheckPollInterval = checkStatus.device_checkstatus_poll_interval
                        .toLong()

                    // A LOGIN sequence ignores is_device_active. It proceeds once the interval is stored.
                    when (sequenceType) {
                        // Checks where the sequence is waiting: the device must be active to
                        // proceed, else the user is logged out.
                        SequenceType.FOREGROUND -> {
                            // Check active value
                            if (checkStatus.is_device_active) {
                                proceedAfterCheck()
                            } else { // Fail close
                                AppLogger.getInstance().info(
                                    TAG,
                                    "Device inactive! clean up and kick user out of app."
                                )
                                cleanUpAndLogout()
                            }
                        }
                        // proceedAfterCheck is not called here because it would return at once for
                        // IN_APP_SESSION; status polling restarts only when the server sent a new
                        // interval, since the timer reads the interval only when it starts.
                        SequenceType.IN_APP_SESSION -> {
                            if (checkStatus.is_device_active) {
                                AppLogger.getInstance().debug(TAG, "Found Device active IN_APP_SESSION")
                                if (pollIntervalChanged) {
                                    AppLogger.getInstance().warn(
                                        TAG, "Status Check Polling Interval Updated! " +
                                                "restart polling task IN_APP_SESSION"
                                    )
                                    poller.startDeviceStatusCheckPolling()
                                }
                            } else { // Fail close
                                AppLogger.getInstance().info(
                                    TAG,
                                    "Device inactive! clean up and kick user out of app."
                                )
                                cleanUpAndLogout()
                            }
                        }
                        else -> {
                            // LOGIN lands here and proceeds without looking at is_device_active.
                            proceedAfterCheck()
                        }
                    }
                }
            }

            override fun onFailure(throwable: Throwable) {
                // For an in-app tick, proceedAfterCheck returns at once, so a failed poll changes
                // nothing.
                AppLogger.getInstance().info(TAG, "Fail Open! deviceStatusCallback onFailure ${throwable.message}") // Fail open
                proceedAfterCheck()
            }
        }

        pollingCallback = object : DevicePollingCallback {
            override fun onRegistrationPoll() {
                // Set before the call so DeviceRegistration and registrationCallback both see an
                // in-app run and do not release the sequence again.
                sequenceType = SequenceType.IN_APP_SESSION
                startRegistration("polling", null, registrationCallback)
            }

            override fun onStatusCheckPoll() {
                sequenceType = SequenceType.IN_APP_SESSION
                // A new DeviceStatusCheck is built for each tick.
                DeviceStatusCheck(deviceManager, statusCallback, context).execute()
            }

            /** A tick of no named poller registers the device again, as the first poller does. */
            override fun onPoll() = onRegistrationPoll()
        }
    }

    private fun startDevicePolling(
        isLoginRequest: Boolean
    ) {
        // The callback is assigned before the timers start because every tick calls it; the
        // registration timer gets no initial delay, so its first tick comes after one full
        // interval.
        poller.devicePollingCallback = pollingCallback
        // Start registration polling with the current registration poll interval
        poller.startDeviceRegistrationPolling(poller.getRegistrationPollInterval())

        // subscribe to device status poll if following criteria met:
        // (non-login sequence AND preference value for last good registration is non-zero) OR
        // isLoginRequest is set
        val subscribeForPolling =
            (
                    (SequenceType.LOGIN != sequenceType &&
                            0L != preferences.sharedPreferences.getLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, 0L)) ||
                            isLoginRequest
                    )

        // Examples: a LOGIN whose registration failed gets no status polling; a FOREGROUND with
        // any non-zero stored timestamp, -1 included, starts it; any successful registration
        // starts it.
        if (subscribeForPolling) {
            poller.startDeviceStatusCheckPolling()
        } else {
            AppLogger.getInstance().info(
                TAG,
                "Registration API success criteria not met, not starting device status check polling!"
            )
        }
    }

    /**
     * While deviceLimitDialog is non-null, later calls still stop polling and playback but show no
     * new dialog.
     */
    fun cleanUpAndLogout() {
        // 1. stop polling
        stopPolling()
        // 2. mark last registration timestamp as invalid in preferences
        val editor = preferences.editor
        // -1 makes proceedAfterCheck treat the interval as ended, so the next check registers at
        // once.
        editor.putLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, -1L)
        editor.apply()
        // The safe calls make this a no-op when there is no media controller.
        MediaSessionHolder.getInstance().mediaController?.transportControls?.stop()
        // 3. Show dialog explaining the device limit has been reached.
        if (null == deviceLimitDialog) {
            deviceLimitDialog = ErrorDialog.Builder(DIALOG_TAG).apply {
                titleRes = R.string.device_limit_can_not_add_device_title
                messageResId = R.string.device_limit_can_not_add_device_message
                positiveButton = R.string.ok
                // Modal, so closing it is confirming it: that continues the waiting sequence
                // through deviceCheckCallback.
                prepare()
                dismissAction = { deviceCheckCallback.onSuccess() }
            }
            deviceLimitDialog?.show()
        }
    }

    /**
     * Worked example: with an interval of 3600 and a last good registration 1000 seconds ago, the
     * interval has not ended, so the registration timer first fires after 2600 seconds and then
     * every 3600. Status polling starts if the timestamp is non-zero, and the sequence is released
     * at once. A stored 0 makes the difference equal the current time in seconds, so registration
     * runs now.
     */
    private fun proceedAfterCheck() {
        // stop processing if session was started
        if (SequenceType.IN_APP_SESSION == sequenceType) {
            // Poll-driven results never reach the wait-or-register logic below.
            return
        }

        // If a good device registration was made and the registration
        // poll interval hasn't ended yet, wait out the
        // difference before proceeding
        val hasRegistrationPollingIntervalEnded =
            preferences.sharedPreferences.getLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, 0L)
                .let { lastGoodRegistration ->
                    if (lastGoodRegistration != -1L) {
                        (TimeUtil.getCurrentTimeSeconds() -
                                preferences.sharedPreferences
                                    .getLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, 0L)) >=
                                poller.getRegistrationPollInterval()
                    } else {
                        // An invalidated registration always counts as expired.
                        true
                    }
                }

        if (hasRegistrationPollingIntervalEnded) {
            AppLogger.getInstance().debug(
                TAG,
                "Last Success Delta > RegistrationPollingInterval, calling Registration API"
            )
            // The sequence is released later, by registrationCallback, once this registration
            // reports back.
            startRegistration("launch_sequence", null, registrationCallback)
        } else {
            preferences.sharedPreferences.getLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, 0L)
                .let { lastGoodAgo ->
                    val delta = poller.getRegistrationPollInterval() -
                            (TimeUtil.getCurrentTimeSeconds() - lastGoodAgo)

                    AppLogger.getInstance().debug(
                        TAG,
                        "less than device_register_poll_interval, set " +
                                "initial timer delay to $delta Seconds"
                    )
                    // Replaces any running registration timer with one whose first tick comes
                    // after the remaining time.
                    poller.startDeviceRegistrationPolling(poller.getRegistrationPollInterval(), delta)
                }
            if (0L != preferences.sharedPreferences
                    .getLong(LAST_REGISTRATION_SUCCESS_TIMESTAMP, 0L)
            ) {
                poller.startDeviceStatusCheckPolling()
            }
            // Here the sequence goes on without waiting for a registration call.
            deviceCheckCallback.onSuccess()
        }
    }

    /**
     * When status checks are on, only isSessionValid decides; otherwise the debug flag, isDisabled
     * or isSessionValid each suffice.
     */
    fun shouldAllowAccess(): Boolean {
        return if (clientConfig.getBoolean("enable_device_status_check")) {
            deviceManager.isSessionValid()
        } else {
            val registrationCheckPref =
                DebugFlags.isFlagSet(R.string.pref_config_ignore_device_registration_result)
            registrationCheckPref == true
                    || (
                    deviceManager.isDisabled()
                            || deviceManager.isSessionValid()
                    )
        }
    }

    /** True once a registration in this run of the app brought a response. */
    fun isDeviceRegistered(): Boolean = deviceManager.registerResponse != null

    /**
     * Passes the current sequenceType and flowType along; the listener is attached only when one
     * is given.
     */
    fun startRegistration(
        registrationTrigger: String,
        listener: RegistrationListener?,
        deviceRegistrationCallback: DeviceRegistrationCallback
    ) {
        // Register device, the poll interval comes back in the registration response
        DeviceRegistration(
            this, deviceManager, loginController, sequenceType, flowType,
            deviceRegistrationCallback, registrationTrigger, context
        ).apply {
            listener?.let {
                setListener(it)
            }
        }.execute()
    }

    /**
     * Runs the device check of a foreground or login sequence: with status checks enabled the
     * device status is asked first, else the registration is renewed when its interval has run
     * out; [callback] is told when the sequence may go on.
     */
    fun runDeviceCheck(type: SequenceType, callback: DeviceCheckCallback) {
        // Both are stored before either path starts, because the callbacks those paths reach read
        // them.
        sequenceType = type
        deviceCheckCallback = callback
        if (flowType == FlowType.POLLING) {
            DeviceStatusCheck(deviceManager, statusCallback, context).execute()
        } else {
            proceedAfterCheck()
        }
    }

    /**
     * Both timers are cancelled and their fields cleared; with no active timers this only logs.
     * The first call creates the lazy poller.
     */
    fun stopPolling() {
        AppLogger.getInstance().debug("DeviceStatePoller", "stopping all device polling subscription")
        poller.registrationSubscription?.unsubscribe()
        poller.registrationSubscription = null
        poller.statusCheckSubscription?.unsubscribe()
        poller.statusCheckSubscription = null
    }

    companion object {
        const val DIALOG_TAG = "Device Limit Reached"
        private const val TAG = "DeviceManagerHelper"
        /**
         * Preference key whose value is the last good registration time in seconds, 0 when absent
         * and -1 after cleanUpAndLogout.
         */
        private const val LAST_REGISTRATION_SUCCESS_TIMESTAMP = "LAST_REGISTRATION_SUCCESS_TIMESTAMP"
    }

    /**
     * Holds the device-limit dialog once it is built; while it is set, cleanUpAndLogout does not
     * build or show another.
     */
    var deviceLimitDialog: ErrorDialog.Builder? = null
}
