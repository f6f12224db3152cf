/*
 * Runs the client's sign-in lifecycle: login, refresh-and-login and logout each run as a task on a
 * WorkerQueue shared by every controller, and a LoginStatus moves through LoggingIn, LoggedIn,
 * LoggingOut and LoggedOut. The public entry points join a pending task when its addCallback
 * accepts their callback, or else submit a new one, so callers that overlap share one result, and
 * results are posted to callbackHandler. After authentication, runPostAuth gives the refresh
 * result to a PostAuthLoginSequenceHandler and falls back to a full logout when that fails.
 * Lifecycle events and TokenStatusListener start and stop the refresh timer until invalidate
 * detaches them, and a profile switch holds back listener notification until it ends.
 */
package com.symerex.client.connect.core.login

import alert.ErrorAlertPresenter
import alert.AlertDialogBase
import alert.ErrorAlert
import alert.DeferredTask
import android.content.DialogInterface
import android.os.Handler
import android.os.Looper
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.NoTokenToRefresh
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTimer
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppLifecycleListener
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent
import com.symerex.client.connect.core.log.event.auth.AuthSignOutEvent
import com.symerex.client.connect.core.log.event.error.ErrorEvent
import com.symerex.client.connect.core.log.event.payload.AuthPlatform
import com.symerex.client.connect.core.log.event.payload.AuthService
import com.symerex.client.connect.core.log.event.payload.LoginType
import com.symerex.client.connect.core.login.LoginStatus.LoggedIn
import com.symerex.client.connect.core.login.LoginStatus.LoggedOut
import com.symerex.client.connect.core.login.LoginStatus.LoggingIn
import com.symerex.client.connect.core.login.LoginStatus.LoggingOut
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.MiscUtils
import com.symerex.client.util.ClientSettings
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.blockingGet
import com.symerex.client.util.rxSingle
import com.symerex.client.workerqueue.WorkerQueue
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutionException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * userCredentialsPrompter is called on the worker thread and blocks it until it returns.
 * loginSequenceGetter builds the post-login Completable for a profile id (null outside a profile
 * switch). The default handler getter dereferences AppManager.appContext with !!, so it throws if
 * no context is set.
 */
class LoginController(
    val authController: AuthController,
    private val callbackHandler: Handler = Handler(Looper.getMainLooper()),
    private val userCredentialsPrompter: () -> AuthenticationInfo,
    private val loginSequenceGetter: (String?) -> Completable,
    private val logoutSequenceGetter: () -> Completable,
    private val postAuthLoginSequenceHandlerGetter: (String?) -> PostAuthLoginSequenceHandler = {
        PostAuthLoginSequenceHandler(
            AppManager.appContext!!,
            authController,
            loginSequenceGetter(it)
        )
    }
) {

    // Set only by invalidate; lifecycle and token-refresh callbacks check it under the controller
    // lock and do nothing once it is true.
    internal var invalidated = false
    val loginStatus: LoginStatus get() = _loginStatus
    // True only while the private switchActiveProfile runs; while set, status writes are silent
    // and tryToLoginButDoNotPromptForCredentials reports null.
    private var _switchingProfiles = false
    val switchingProfiles get() = _switchingProfiles

    // Started on foreground while LoggedIn and after each successful token refresh; stopped on
    // background, at logout and in invalidate.
    internal val refreshTimer = RefreshTimer(authController)

    var allowAutoSelect = true

    // Copy-on-write, so the posted notify loops can iterate while other threads register or
    // unregister listeners.
    private val listeners = CopyOnWriteArrayList<LoginListener>()

    // Every write logs and, outside a profile switch, notifies, so writing LoggedOut when already
    // LoggedOut still sends another logged-out notification.
    private var _loginStatus: LoginStatus = LoggedOut
        private set(value) {
            AppLogger.getInstance().info(LOCATION, "setting login status to $value - switchingProfiles: $switchingProfiles")
            field = value
            // Listeners are not notified while a profile switch is in progress.
            if (!switchingProfiles) {
                notifyListenersOfCurrentLoginStatus()
            }
        }

    // Set on an interactive sign out so that background logins skip the IP auto login.
    var skipIpAutoLogin = false

    // Registered with authController in init and removed in invalidate.
    private val tokenStatusListener = TokenStatusListener(this)

    // Argument true fetches auth info through the IDM plugin (auto login) and false asks the user;
    // the result carries the final status and any auto-login exception.
    private val loginTask: WorkerQueue.WorkerTaskWithArg<Boolean, LoginResult> =
        object : WorkerQueue.WorkerTaskWithArg<Boolean, LoginResult>(queue) {

        override fun taskBody(autoLogin: Boolean): LoginResult {
            return try {
                _loginStatus = LoggingIn

                var authInfo: AuthenticationInfo? = null
                var exception: Exception? = null
                if (autoLogin) {
                    AppLogger.getInstance().debug(LOCATION, "Performing Auto Login to get auth info")
                    try {
                        authInfo = performAutoLogin()
                    } catch (e: AuthenticationException) {
                        // The error code and error detail of the failure get logged.
                        exception = e
                        // The generator turns the HTTP code and IDM error code into the diagnostic
                        // code sent with the ErrorEvent.
                        val alertGenerator = MobiAuthErrorAlertGenerator(httpCode = e.httpCode, idmErrorCode = e.errorCode ?: "")
                        AppLogger.getInstance().error(LOCATION, "Auto Login failed. Error Code : ", e.errorCode)
                        AppLogger.getInstance().error(LOCATION, "Auto Login failed. Error Detail : ", e.errorDetail)
                        AppLogger.getInstance().logEvent(ErrorEvent(alertGenerator.code, e.errorDetail, "AutoLogin", AppLogger.getInstance().contentInfo))
                    } catch (e: Exception) {
                        // Other failures are only kept in the result; attemptAutoLogin uses the
                        // exception's type to pick which alert to show.
                        exception = e
                    }
                } else {
                    AppLogger.getInstance().debug(LOCATION, "interactiveLoginTask: Calling user credentials prompter to get auth info")
                    authInfo = userCredentialsPrompter()
                }
                val loginTime = TimeUtils.now()
                // Post-auth only runs for valid info that storeRefreshedInfo accepts; both failure
                // branches end LoggedOut without a logout sequence.
                _loginStatus = if (authInfo != null && authInfo.isValid) {
                    if (authController.storeRefreshedInfo(authInfo, loginTime)) {
                        AppLogger.getInstance().debug(LOCATION, "LoginTask: saved auth info")
                        val refreshResult = if (authInfo.isValid) {
                            RefreshResult(null, authInfo, loginTime)
                        } else {
                            RefreshResult(NoTokenToRefresh(), null, null)
                        }
                        // Prompting is disabled here, so if the post-auth sequence fails
                        // runPostAuth logs out and returns LoggedOut instead of asking again.
                        runPostAuth(refreshResult, false)
                    } else {
                        AppLogger.getInstance().error(LOCATION, "LoginTask: could not save auth info")
                        LoggedOut
                    }
                } else {
                    AppLogger.getInstance().error(LOCATION, "LoginTask: Auth Info is not valid")
                    LoggedOut
                }
                AppLogger.getInstance().info(LOCATION, "LoginTask: returning login status $_loginStatus")

                // exception stays null for interactive logins and for auto logins that returned
                // info.
                LoginResult(_loginStatus, exception)
            } finally {
                AppLogger.getInstance().info(LOCATION, "LoginTask END")
            }
        }
    }

    // The argument is clearAuthentication, passed straight to logUserOutSync.
    private val logUserOutTask: WorkerQueue.WorkerTaskWithArg<Boolean, Unit> =
        object : WorkerQueue.WorkerTaskWithArg<Boolean, Unit>(queue) {
        override fun taskBody(arg: Boolean) {
            logUserOutSync(arg)
        }
    }

    // Only acts when LoggedOut; called while logged in or mid-login it just returns the current
    // status, so a second tryToLogin is harmless.
    private val refreshAndLoginTask: WorkerQueue.WorkerTaskWithArg<Boolean, LoginStatus> =
        object : WorkerQueue.WorkerTaskWithArg<Boolean, LoginStatus>(queue) {
        override fun taskBody(promptForUserCredentialsIfNeeded: Boolean): LoginStatus {
            try {
                AppLogger.getInstance()
                    .info(LOCATION, "refreshAndLoginTask START (allow prompt = $promptForUserCredentialsIfNeeded)")
                if (_loginStatus == LoggedOut) {
                    _loginStatus = LoggingIn
                    // Tries to renew the session from stored credentials; success or error, the
                    // result goes to runPostAuth, which may prompt for credentials only if this
                    // task's argument allows it.
                    val refreshResult = authController.refreshAccessToken(false, false)
                    AppLogger.getInstance().info(LOCATION, "refreshAndLoginTask: refreshAccessToken result: $refreshResult")
                    _loginStatus = runPostAuth(refreshResult, promptForUserCredentialsIfNeeded)
                }

                AppLogger.getInstance().info(LOCATION, "refreshAndLoginTask: returning login status: $_loginStatus")
                return _loginStatus
            } finally {
                AppLogger.getInstance().info(LOCATION, "refreshAndLoginTask END")
            }
        }
    }

    // Runs on the calling thread and does nothing unless LoggedIn or LoggingIn. False keeps stored
    // authentication, which the profile switch needs for authController.switchProfiles.
    private fun logUserOutSync(clearAuthentication: Boolean = true) {
        AppLogger.getInstance().info(LOCATION, "logUserOutTask START")
        try {
            if(loginStatus == LoggedIn || loginStatus == LoggingIn) {
                _loginStatus = LoggingOut
                AppLogger.getInstance().info(LOCATION, "logout: stopping refresh timer")
                // Stopped before the logout sequence so no refresh fires while it runs.
                refreshTimer.stop()
                runLogoutSequence()
                if (clearAuthentication) {
                    authController.clearAuthentication()
                    val preferences = AppPreferences.getInstance()
                    // Serializes null, so the stored preferred audio track becomes a JSON null.
                    val audioTrackJson = preferences.gson.toJson(null as Any?)
                    val editor = preferences.editor
                    editor.putString("user_preferred_audio_track", audioTrackJson)
                    editor.apply()
                }
                _loginStatus = LoggedOut
                AppLogger.getInstance().info(LOCATION, "runLogoutSequence END set loginStatus= $_loginStatus")
            }
        } finally {
            AppLogger.getInstance().info(LOCATION, "logUserOutTask END")
        }
    }

    // Each caller's onResult is wrapped to run on callbackHandler. When a login task is already
    // pending, this caller joins it and its autoLogin argument is ignored.
    private fun login(autoLogin: Boolean, onResult: (LoginResult) -> Unit) {
        synchronized(this) {
            val callback: (LoginResult) -> Unit = { result ->
                callbackHandler.post { onResult(result) }
            }
            if (!loginTask.addCallback(callback)) {
                loginTask.submitToQueue(autoLogin, callback)
            } else {
                AppLogger.getInstance().info(LOCATION,"Login Task joined")
            }
        }
    }

    // Reruns the login sequence for the new profile without a credentials prompter. When the
    // switch failed or the sequence is skipped, status stays as logUserOutSync(false) left it,
    // LoggedOut if a session was active.
    private fun loginAfterSwitchProfile(r: RefreshResult, toProfileId: String?, skipLoginSequence: Boolean) {
        if (r.isSuccessful && !skipLoginSequence) {
            AppLogger.getInstance().info(LOCATION, "switch profile complete - running login sequence to get back to logged in state")
            _loginStatus = LoggingIn
            val done = postAuthLoginSequenceHandlerGetter(toProfileId).handlePostAuthResult(r, null)
            _loginStatus = if (done) {
                LoggedIn
            } else {
                LoggedOut
            }
        } else {
            AppLogger.getInstance().info(LOCATION, "did not switch profile (either could not get valid token or we were to skip login sequence)")
        }
    }

    // Only the settled states reach listeners, posted so they run on the handler's thread after
    // this returns; a LoggingIn to LoggedIn pass yields one logged-in notification and also
    // records the login type.
    private fun notifyListenersOfCurrentLoginStatus() {
        when (val loginStatus: LoginStatus = _loginStatus) {
            LoggedIn -> {
                logLoginType()
                AppLogger.getInstance().diagnostics.setLogInContext("true")
                AppLogger.getInstance().info(LOCATION, "notifying listeners of logged in status")
                callbackHandler.post { notifyLoggedInListeners(this) }
            }
            LoggedOut -> {
                AppLogger.getInstance().diagnostics.setLogInContext("false")
                AppLogger.getInstance().info(LOCATION, "notifying listeners of logged out status")
                callbackHandler.post { notifyLoggedOutListeners(this) }
            }
            else -> AppLogger.getInstance().info(LOCATION, "NOT notifying listeners of transitional login state: $loginStatus")
        }
    }

    fun registerListener(listener: LoginListener) {
        listeners.add(listener)
    }

    fun unregisterListener(listener: LoginListener) {
        listeners.remove(listener)
    }

    // Keeps the refresh timer running only while the app is in the foreground and logged in.
    private val appLifecycleListener: AppLifecycleListener =
        object :
            AppLifecycleListener {
            override fun onForeground(firstForeground: Boolean, appReady: Boolean) {
                synchronized(this@LoginController) {
                    if (!invalidated) {
                        if (_loginStatus == LoggedIn) {
                            refreshTimer.start()
                        }
                    }
                }
            }

            override fun onBackground(appReady: Boolean) {
                synchronized(this@LoginController) {
                    if (!invalidated) {
                        refreshTimer.stop()
                    }
                }
            }
        }

    // Both registrations stay until invalidate removes them.
    init {
        AppLogger.getInstance().info(LOCATION, "Login Controller instance " + this + " registering token status listener")
        authController.addTokenStatusListener(tokenStatusListener)
        AppManager.appLifecycle.addListener(appLifecycleListener)
    }

    fun finalize() {
        invalidate()
    }

    // Holds the same lock as the lifecycle and token-refresh callbacks, so once it returns none of
    // them restarts the timer.
    @Synchronized
    fun invalidate() {
        invalidated = true
        AppManager.appLifecycle.removeListener(appLifecycleListener)
        authController.removeTokenStatusListener(tokenStatusListener)
        refreshTimer.stop()
    }

    // Sets skipIpAutoLogin before queueing the logout, so a later
    // tryToLoginButDoNotPromptForCredentials skips IP auto login unless HSN auto login is enabled.
    @JvmOverloads
    fun interactiveLogOut(onResult: () -> Unit = {}) {
        synchronized(this) {
            skipIpAutoLogin = true
            logUserOut(onResult)
        }
    }

    private val isSinglePass: Boolean
        get() = ClientUtils.isSinglePassAuthSupported(AppManager.dependencies.clientConfig)

    @Synchronized
    @JvmOverloads
    fun logUserOut(onResult: () -> Unit = {}) {
        logUserOut(onResult, true)
    }

    @Synchronized
    internal fun logUserOut(onResult: (() -> Unit)?, clearAuthentication: Boolean) {
        // The sign-out event is logged only when a session is active or starting; the queued task
        // checks the status again on the worker thread.
        if (loginStatus != LoggingOut && loginStatus != LoggedOut) {
            AppLogger.getInstance().logEvent(AuthSignOutEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH))
        }
        // A caller that joins a pending logout also has its clearAuthentication ignored; onResult
        // may be null, in which case nothing runs.
        val callback: (Unit) -> Unit = {
            callbackHandler.post { invokeOnResultCallback(onResult) }
        }
        if (!logUserOutTask.addCallback(callback)) {
            AppLogger.getInstance().info(LOCATION, "submitting logUserOutTask")
            logUserOutTask.submitToQueue(clearAuthentication, callback)
        } else {
            AppLogger.getInstance().info(LOCATION, "logUserOutTask joined")
        }
        // Runs on the calling thread right away, before the queued logout itself.
        val editor = AppPreferences.getInstance().editor
        editor.putString("current_logged_in_user_name", "")
        editor.apply()
    }

    val isAutoLoginHSN: Boolean
        get() {
            val auth = authController.authInfo
            // loginSource is stored as an ordinal of LoginSource: missing auth info maps to
            // ordinal 0, and an out-of-range value gives null and so false.
            val loginSource = AuthController.LoginSource.values().getOrNull(auth?.loginSource ?: 0)
            return loginSource == AuthController.LoginSource.DeviceId
        }

    val isAutoLoginIP: Boolean
        get() {
            val auth = authController.authInfo
            val loginSource = AuthController.LoginSource.values().getOrNull(auth?.loginSource ?: 0)
            return loginSource == AuthController.LoginSource.IPAddress
        }

    @Synchronized
    @JvmOverloads
    fun tryToLogin(onResult: (LoginStatus) -> Unit = {}) {
        // Refresh-and-login that may prompt the user when no valid session can be restored.
        doLogin(true, onResult)
    }

    // Fallback chain: refresh without prompting; if that does not end LoggedIn, auto login when
    // HSN auto login is enabled, or IP auto login is enabled and not skipped; otherwise
    // interactive login, unless anonymous mode is allowed, which reports LoggedOut. During a
    // profile switch it reports null and tries nothing.
    @Synchronized
    @JvmOverloads
    fun tryToLoginButDoNotPromptForCredentials(onResult: (LoginStatus?) -> Unit = {}) {
        doLogin(false) { loginStatus ->
            if (!switchingProfiles) {
                if (LoggedIn == loginStatus) {
                    onResult(loginStatus)
                } else {
                    if (ClientUtils.isHsnAutologinEnabled() || (ClientUtils.isAutologinEnabled() && !skipIpAutoLogin)) {
                        attemptAutoLogin(onResult)
                    } else {
                        if (!FeatureFlags.allowAnonymousMode) {
                            attemptInteractiveLogin(onResult)
                        } else {
                            onResult(LoggedOut)
                        }
                    }
                }
            } else {
                onResult(null)
            }
        }
    }

    @Synchronized
    fun switchActiveProfile(toProfileId: String, skipLoginSequence: Boolean): Single<LoginStatus> = rxSingle {
        val fromProfileId = AppManager.dependencies.getProfileManager().activeProfileId
        // Both require calls throw IllegalArgumentException: one for the active profile id, the
        // other when there is no active profile or the status is LoggedOut.
        require(fromProfileId != toProfileId) { "cannot switch to same profile id" }
        require(fromProfileId != null && _loginStatus != LoggedOut) { "need to call this while logged in" }
        switchActiveProfile(fromProfileId, toProfileId, skipLoginSequence)
        _loginStatus
    }

    // Order matters: logout without clearing authentication, then the profile switch on the IO
    // dispatcher, then the login sequence. The finally block clears the flag and sends one
    // notification for the final status, since all writes during the switch were silent.
    private suspend fun switchActiveProfile(fromProfileId: String, toProfileId: String, skipLoginSequence: Boolean) {
        AppLogger.getInstance().info(LOCATION, "running logout sequence in preparation to switch profiles")
        _switchingProfiles = true

        try {
            logUserOutSync(false)
            AppLogger.getInstance().info(LOCATION, "switch profile to $toProfileId")
            val r = withContext(Dispatchers.IO) {
                authController.switchProfiles(fromProfileId, toProfileId)
            }
            loginAfterSwitchProfile(r, toProfileId, skipLoginSequence)
            // Rethrown after the login attempt, so the caller sees the failure while status stays
            // as the logout left it.
            r.error?.let { throw it }
        } finally {
            _switchingProfiles = false
            notifyListenersOfCurrentLoginStatus()
        }
    }

    // On failure with HSN auto login enabled and an exception present, shows an alert whose
    // buttons retry or defer; otherwise falls back to interactive login, or to LoggedOut in
    // anonymous mode.
    private fun attemptAutoLogin(onResult: (LoginStatus) -> Unit = {}) {
        autoLogin { loginResult ->
            val loginStatus = loginResult.loginStatus
            val exception = loginResult.exception
            if (LoggedIn == loginStatus) {
                logLoginType()
                AppLogger.getInstance().logEvent(AuthSignInEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH, false))
                AppLogger.getInstance().info(LOCATION, "Auto Login Complete")
                onResult(loginStatus)
            } else {
                if (ClientUtils.isHsnAutologinEnabled() && exception != null) {
                    AppLogger.getInstance().error(LOCATION, "Could not Auto login - Showing error alert")
                    // An AuthenticationException carries HTTP and error codes for a specific
                    // alert; any other exception gets the generic network alert.
                    if(exception is AuthenticationException) {
                        val loginError = LoginError.create("", exception)
                        showHSNLoginFailureAlert(loginError, onResult)
                    } else {
                        showHSNLoginGenericFailureAlert(onResult)
                    }
                } else {
                    if (!FeatureFlags.allowAnonymousMode) {
                        AppLogger.getInstance().error(LOCATION, "Could not Auto login - trying again with interactive login")
                        attemptInteractiveLogin(onResult)
                    } else {
                        onResult(LoggedOut)
                    }
                }
            }
        }
    }

    // Each failure queues a new interactive login for as long as
    // ClientSettings.retryFailedInteractiveLogin is true, so the user is prompted until they
    // succeed.
    private fun attemptInteractiveLogin(onResult: (LoginStatus) -> Unit = {}) {
        forceInteractiveLogin { result ->
            if (LoggedIn == result.loginStatus) {
                AppLogger.getInstance().info(LOCATION, "Interactive Login Complete")

                onResult(LoggedIn)
            } else {
                AppLogger.getInstance().error(LOCATION, "Could not login - trying again")
                if (ClientSettings.retryFailedInteractiveLogin) {
                    attemptInteractiveLogin(onResult)
                } else {
                    onResult(LoggedOut)
                }
            }
        }
    }

    // Same join-or-submit pattern as login; a caller that joins also has its prompt flag ignored.
    private fun doLogin(promptForCredentialsIfNeeded: Boolean, onResult: (LoginStatus) -> Unit) {
        val callback: (LoginStatus) -> Unit = { loginStatus ->
            callbackHandler.post { onResult(loginStatus) }
        }
        if (!refreshAndLoginTask.addCallback(callback)) {
            AppLogger.getInstance().info(LOCATION, "submitting refreshAndLoginTask (prompt==$promptForCredentialsIfNeeded)")
            refreshAndLoginTask.submitToQueue(promptForCredentialsIfNeeded, callback)
        } else {
            AppLogger.getInstance().info(LOCATION, "refreshAndLoginTask (prompt==$promptForCredentialsIfNeeded) joined")
        }
    }

    // Precedence: HSN auto login, then IP auto login, then single-pass support, else two-pass.
    private fun logLoginType() {
        if (isAutoLoginHSN) {
            AppLogger.getInstance().commonPayload.userInfo.userLoginType = LoginType.AUTOLOGINHSN.loginType
        } else if (isAutoLoginIP) {
            AppLogger.getInstance().commonPayload.userInfo.userLoginType = LoginType.AUTOLOGINIP.loginType
        } else if (isSinglePass) {
            AppLogger.getInstance().commonPayload.userInfo.userLoginType = LoginType.PASSTHROUGH.loginType
        } else {
            AppLogger.getInstance().commonPayload.userInfo.userLoginType = LoginType.TWOPASS.loginType
        }
    }

    @Synchronized
    @JvmOverloads
    fun autoLogin(onResult: (LoginResult) -> Unit = {}) {
        AppLogger.getInstance().info(LOCATION, "Auto Login Task START")
        login(true, onResult)
    }

    @JvmOverloads
    fun forceInteractiveLogin(onResult: (LoginResult) -> Unit = {}) {
        synchronized(this) {
            AppLogger.getInstance().info(LOCATION,"interactiveLoginTask START")
            login(false, onResult)
        }
    }

    private fun showHSNLoginFailureAlert(error: LoginError, onResult: (LoginStatus) -> Unit = {}) {
        // The diagnostic code from the generator is shown in the alert and passed on to the error
        // presenter.
        val alertGenerator = MobiAuthErrorAlertGenerator(AppManager.dependencies.getLocalizedStrings(), error.httpCode, error.code, null)
        val diagnosticCode = alertGenerator.code
        val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
        builder.titleId = alertGenerator.title
        builder.messageId = alertGenerator.message
        builder.setCode(diagnosticCode)
        builder.positiveButtonTextId = alertGenerator.positiveButton
        builder.negativeButtonTextId = alertGenerator.negativeButton
        // Negative reruns auto login; positive opens the error presenter with a deferred task
        // holding this controller, the error and onResult.
        builder.buttonListener = AlertDialogBase.ButtonListener { button ->
            when (button) {
                DialogInterface.BUTTON_NEGATIVE -> attemptAutoLogin(onResult)
                DialogInterface.BUTTON_POSITIVE ->
                    ErrorAlertPresenter()
                        .showErrorAlert(null, diagnosticCode, DeferredTask(this@LoginController, error, onResult, 4))
            }
        }
        builder.listener = ErrorAlert.ErrorListener { type -> logHsnErrorAlertDismissed(type) }
        builder.showAlert()
    }

    private fun showHSNLoginGenericFailureAlert(onResult: (LoginStatus) -> Unit = {}) {
        val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
        builder.titleId = 2132018908
        builder.messageId = 2132018301
        builder.positiveButtonTextId = 2132017564
        builder.negativeButtonTextId = 2132018933
        // Buttons act as in the HSN failure alert, through handleGenericFailureAlertButton.
        builder.buttonListener = AlertDialogBase.ButtonListener { button -> handleGenericFailureAlertButton(this, onResult, button) }
        builder.listener = ErrorAlert.ErrorListener { type -> logHsnNetworkErrorAlertDismissed(type) }
        builder.showAlert()
    }

    // A null result from the plugin becomes an AuthenticationException, which loginTask catches
    // and logs.
    private fun performAutoLogin(): AuthenticationInfo {
        val dep = AppManager.dependencies
        return AppManager.idmPlugin
            .autoLogin(dep.getRestConnector().httpClient) ?: throw AuthenticationException(null)
    }

    // Blocks the worker thread until the logout Completable finishes. Errors only get logged, so
    // logUserOutSync goes on to clear authentication and set LoggedOut either way.
    private fun runLogoutSequence() {
        AppLogger.getInstance().info(LOCATION, "running logout sequence")
        try {
            val logoutSequence = logoutSequenceGetter()
            // Emits true once the logout sequence completes; any error maps to false.
            val loginStatus: Boolean = blockingGet(
                Single.just(true)
                    .delaySubscription(logoutSequence)
                    .onErrorReturn { ignoreLogoutError(it) }
            )
            AppLogger.getInstance().info(LOCATION, "finished logout sequence - status: $loginStatus")
            AppLogger.getInstance().appLaunchInfo.AppStartTime = System.currentTimeMillis()
        } catch (e: InterruptedException) {
            MiscUtils.logCallError(LOCATION, "logout sequence", e)
        } catch (e: ExecutionException) {
            MiscUtils.logCallError(LOCATION, "logout sequence", e.cause)
        }
    }

    // The prompter is passed only when prompting is allowed. Callers set LoggingIn first, so the
    // fallback logUserOutSync really runs, clearing authentication and ending LoggedOut.
    private fun runPostAuth(r: RefreshResult, promptForCredentialsIfNeeded: Boolean): LoginStatus {
        val userCredentialsPrompter = if(promptForCredentialsIfNeeded) userCredentialsPrompter else null
        try {
            if (postAuthLoginSequenceHandlerGetter(null).handlePostAuthResult(r, userCredentialsPrompter)) {
                return LoggedIn
            }
        } catch (e: InterruptedException) {
            AppLogger.getInstance().error(LOCATION, "Login sequence interrupted")
        }
        // The post-auth sequence did not succeed, so fall back to a full logout.
        logUserOutSync()
        return LoggedOut
    }

    fun isLoggedInOrLoggingIn(): Boolean {
        return loginStatus == LoggedIn || loginStatus == LoggingIn
    }

    companion object {

        /**
         * Lives in the companion object, so every controller shares this one queue and their tasks
         * wait on one another.
         */
        private val queue = WorkerQueue("Login thread")
        internal const val LOCATION = "Login"

        private fun logHsnNetworkErrorAlertDismissed(type: ErrorType) {
            AppLogger.getInstance().debug(LOCATION, "HSN Auto-Login network error alert dismissed")
        }

        private fun notifyLoggedInListeners(controller: LoginController) {
            for (listener in controller.listeners) {
                listener.onLoggedIn()
            }
        }

        /**
         * Positive opens the error presenter, whose action reopens the generic alert; negative
         * retries auto login.
         */
        private fun handleGenericFailureAlertButton(controller: LoginController, onResult: (LoginStatus) -> Unit, button: Int) {
            when (button) {
                DialogInterface.BUTTON_NEGATIVE -> controller.attemptAutoLogin(onResult)
                DialogInterface.BUTTON_POSITIVE ->
                    ErrorAlertPresenter()
                        .showErrorAlert(null, "") {
                            retryHsnGenericFailureAlert(controller, onResult)
                        }
            }
        }

        @JvmStatic
        fun ignoreLogoutError(e: Throwable): Boolean {
            return false
        }

        private fun notifyLoggedOutListeners(controller: LoginController) {
            for (listener in controller.listeners) {
                listener.onLoggedOut()
            }
        }

        private fun invokeOnResultCallback(onResult: (() -> Unit)?) {
            onResult?.invoke()
        }

        /** A login error alert was closed; only logged. */
        @JvmStatic
        fun logErrorAlertDismissed(type: ErrorType?) {
            AppLogger.getInstance().debug(LOCATION, "Login error alert dismissed: $type")
        }

        private fun logHsnErrorAlertDismissed(type: ErrorType) {
            AppLogger.getInstance().debug(LOCATION, "HSN Auto-Login error alert dismissed")
        }

        /**
         * Reopens the HSN failure alert with the same error and callback.
         */
        internal fun retryHsnLoginFailureAlert(controller: LoginController, loginError: LoginError, onResult: (LoginStatus) -> Unit) {
            controller.showHSNLoginFailureAlert(loginError, onResult)
        }

        fun retryHsnGenericFailureAlert(controller: LoginController, onResult: (LoginStatus) -> Unit) {
            controller.showHSNLoginGenericFailureAlert(onResult)
        }
    }
}
