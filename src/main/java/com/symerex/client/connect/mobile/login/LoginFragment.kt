/*
 * Runs a sign-in screen that checks the typed username and password, runs a background login task,
 * and then either passes the authentication info on by local broadcast or shows an error alert.
 * onAttemptLogin validates the input, marks login as in progress and calls performLogin.
 * performLogin waits for startup tasks and subscribes an observable whose create block stores its
 * emitter in authEmitter and starts UserLoginTask. The task's onPostExecute pushes its result into
 * that emitter, and loginWithAuth receives it on the main thread, calling finishRestOfLogin on
 * success and onError otherwise. authTask, authEmitter, authenticateDisposable, isLoginInProgress
 * and showPromptToStoreCredential carry state between these steps, and onCreate must build
 * loginViewModel before the view, start and resume callbacks use it.
 */
package com.symerex.client.connect.mobile.login

import alert.AlertDialogBase
import alert.AlertDialogManager
import alert.AlertShownListener
import alert.ErrorAlert
import analytics.Analytics
import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.Pair
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.deeplink2.DeepLinkBuilder
import app.disk.LocalizedStrings
import app.login.operator.OperatorDialog
import com.symerex.client.connect.mobile.login.OperatorSelectedListener
import com.symerex.client.auth.AuthenticationException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.auth.AuthSignInEvent
import com.symerex.client.connect.core.log.event.payload.AuthPlatform
import com.symerex.client.connect.core.log.event.payload.AuthService
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginError
import com.symerex.client.connect.core.login.LoginListener
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.UserCredentialsCloudStore
import com.symerex.client.connect.core.login.getSmartLockStore as getCredentialManager
import com.symerex.client.connect.core.sequencer.task.SequenceTask
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.task.TaskSequence
import com.symerex.client.connect.core.sequencer.tasks.InitializeContextTask as ApplicationContextTask
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.R
import com.symerex.client.rest.data.Operator
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.NetworkUtil
import cheat.KeyEventHandler
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import launch.ClientLaunchTaskSequenceBuilder
import launch.ProviderSelector
import okhttp3.OkHttpClient
import app.operator.OperatorManager
import java.io.IOException
import java.util.ArrayList

/**
 * Implements LoginActions so the login view can route user actions (attempt, cancel, forgot
 * password, select operator or provider) back here; the fragment itself owns no widgets and
 * forwards all UI changes to loginView.
 */
class LoginFragment : Fragment(), LoginActions {

    /**
     * Assigned only in setupLoginModel, which onCreate calls; any read before onCreate throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var loginViewModel: LoginViewModel

    /**
     * Written in onViewCreated when the operator manager already has an operator, and by the
     * operator dialog's selection callback; it is never read before one of those writes in the
     * code here.
     */
    private lateinit var selectedOperator: Operator

    /**
     * Non-null exactly while a UserLoginTask is running: validateCredentials rejects new attempts
     * while it is set, onStart skips fetching cloud credentials, and onPostExecute and onCancelled
     * clear it.
     */
    private var authTask: UserLoginTask? = null

    /** Variable tracking `Disposable` used for asynchronous authentication calls, so that
     * subscription can be cancelled as necessary.
     */
    private var authenticateDisposable: Disposable? = null

    /** Class for managing showing login UI. */
    private val loginView = LoginView()

    /** Class for managing login domain and model behavior. */
    private val loginController: LoginController = AppManager.dependencies.loginController

    /**
     * Resolves the localized messages used when building authentication error results and generic
     * error alerts.
     */
    val dictionary: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()

    /**
     * Emitter of the latest auth observable subscription, replaced on each subscription. Success
     * and network-error results reach the Rx pipeline only through it, and onPostExecute skips it
     * once disposed; authentication errors go straight to onError instead.
     */
    private var authEmitter: ObservableEmitter<AuthenticateResult>? = null

    /** Used for multi-operator for displaying operator selection window when no operator was set. */
    private var dialog: OperatorDialog? = null

    /**
     * Consulted at each alert build and button click to know whether an operator is currently
     * selected in the small-operator edition.
     */
    private val operatorManager: OperatorManager =
            AppManager.dependencies.component.operatorManagerProvider.get()

    /** Tracks whether login UI is already processing a login action. */
    private var isLoginInProgress = false

    /**
     * Created and registered in finishRestOfLogin so onError can tell whether an alert already
     * appeared during the rest of the login sequence; removed from the global alert list in
     * onLoggedOut and onDestroy.
     */
    private var globalAlertListener: LoginFlowAlertListener? = null

    /**
     * Shared dismiss listener for authentication alerts shown from onError and
     * showGenericErrorOnAuthFailure, so the user can retype the password at once.
     */
    private val clearFieldsOnDismiss = ErrorAlert.ErrorListener {
        loginView.clearPasswordAndRequestFocus()
    }

    /** Whether we should display a prompt to store login credentials. */
    private var showPromptToStoreCredential = true

    /**
     * Its flag turns true on the first alert shown after registration and is never reset; a fresh
     * instance is made for each finishRestOfLogin.
     */
    class LoginFlowAlertListener : AlertShownListener {

        var alertShown: Boolean = false

        override fun alertShown(alertDialog: AlertDialog) {
            alertShown = true
        }

    }

    /**
     * Registered by finishRestOfLogin; each callback unregisters it first, so it handles at most
     * one outcome per registration.
     */
    private val loginSequenceListener = object : LoginListener {

        /**
         * Callback when a successful login has occurred.
         */
        override fun onLoggedIn() {
            loginController.unregisterListener(this)
            AppLogger.getInstance().logEvent(AuthSignInEvent(AuthPlatform.SYMEREX, AuthService.SYMEREX_AUTH, true))
            // Marks the first completed login; hasLoginHappened later decides the operator branch
            // in onAttemptLogin and the provider reset in onKeyUp. commit writes synchronously
            // before the activity is finished.
            if (!AppPreferences.getInstance().hasLoginHappened()) {
                AppPreferences.getInstance().editor
                        .putBoolean("prefs_key_login_happened", true).commit()
            }
            finishLogin()
        }

        /**
         * Callback when a logout/sign-out has occurred.
         */
        override fun onLoggedOut() {
            loginController.unregisterListener(this)
            // globalAlertListener is nulled only after onError returns, so alertWasShown still
            // reads its flag: if an alert already appeared during the sequence, onError resets
            // progress without adding another alert.
            globalAlertListener?.let { AlertDialogManager.alerts.remove(it) }
            loginView.clearPassword()
            // A null result makes onError show the network alert with an OK button, unless an
            // alert was already shown.
            onError(null)
            globalAlertListener = null
        }

    }

    /**
     * Runs the blocking login off the main thread and returns a pair in which one side holds the
     * authentication info and the other a LoginError.
     */
    inner class UserLoginTask(private val mEmail: String, private val mPassword: String) :
            AsyncTask<Void, Void, Pair<AuthenticationInfo, LoginError>>() {

        protected override fun doInBackground(vararg params: Void): Pair<AuthenticationInfo, LoginError> {
            try {
                // Uses the HTTP client owned by the auth REST connector, so login shares its
                // configuration.
                val httpClient = AppManager.dependencies.authRestConnector.get().httpClient

                return Pair.create(login(httpClient, mEmail, mPassword), null)
            } catch (exception: AuthenticationException) {
                // Authentication failures become a pair of null info and a LoginError whose
                // message and diagnostic flag come from handleAuthenticationException.
                return handleAuthenticationException(exception)
            } catch (e: IOException) {
                AppLogger.getInstance().error("LoginFragment",
                        "UserLoginTask exception {}", e.toString())
                // The IOException is kept inside the LoginError so onPostExecute can tell a
                // network failure from an authentication failure by the exception's type.
                return Pair.create(null, LoginError(AppManager.dependencies.getLocalizedStrings().resolveString(R.string.error_unexpected_error_text), e))
            }

        }

        /**
         * Clearing authTask lets a new attempt pass validateCredentials; onError(null) then shows
         * the network alert unless an alert was already shown.
         */
        protected override fun onCancelled() {
            authTask = null
            onError(null)
        }

        override fun onPostExecute(authInfoOrError: Pair<AuthenticationInfo, LoginError>) {
            val authInfo = authInfoOrError.first
            val error = authInfoOrError.second
            // Cleared before any branch, so the next attempt is allowed whatever the outcome.
            authTask = null

            val emitter = authEmitter
            // False when nothing subscribed yet or the subscription was disposed, for example by
            // onStop; in that case success and network errors are dropped here.
            val emitterActive = emitter != null && !emitter.isDisposed

            if (error != null) {
                setIsLoginInProgress(false)
                setCancelButtonEnabled(true)

                // Network failure: emits a result that carries the network alert and completes the
                // stream; loginWithAuth then passes it to onReceivedAuthenticationResult.
                if (error.exception is IOException) {
                    if (emitterActive) {
                        emitter?.onNext(AuthenticateResult(createAuthNetworkErrorAlert()))
                        emitter?.onComplete()
                    }
                } else if (error.exception is AuthenticationException) {
                    // Authentication failure: the field error shows first, then the alert through
                    // onError; this branch neither emits to nor completes the emitter.
                    loginView.showPasswordErrorWithFocus(error.message)

                    // The flag was set by handleAuthenticationException when the alert generator
                    // asks for a diagnostic message; then the full alert from createAuthErrorAlert
                    // is used.
                    if (error.shouldShowDiagnosticCode) {
                        onError(AuthenticateResult(createAuthErrorAlert(error)))
                    } else {
                        val exception = with(LoginError) { error.toMobiErrorException() }
                        onError(AuthenticateResult(exception))
                    }
                }
            } else {
                if (emitterActive) {
                    val username = mEmail
                    // The username is saved before emitting, so it is stored before the pipeline
                    // goes on to storeUsernamePasswordIfSuccess.
                    AppPreferences.getInstance().editor
                            .putString("logged_in_usern_id", username).apply()
                    emitter?.onNext(AuthenticateResult(authInfo))
                    emitter?.onComplete()
                }
            }
        }
    }

    /**
     * False when no listener is registered, that is before finishRestOfLogin and after logout or
     * destroy.
     */
    private fun alertWasShown(): Boolean =
            if (globalAlertListener != null) globalAlertListener!!.alertShown else false

    /**
     * Handle change provider button click.
     * Runs the provider selection task sequence.
     */
    private fun changeMultiVidProvider() {
        // reset vid selected pref
        val editor = AppPreferences.getInstance().editor
        // Clears the provider choice so the provider selection step will ask again; the same flag
        // is also cleared by onKeyUp before calling here.
        editor.putBoolean("is_vid_selected", false)
        editor.apply()

        // Throws if the fragment is detached; every caller here is a UI callback that runs while
        // attached.
        val activity = activity!!
        val appContext = activity.applicationContext

        val broadcastManager = LocalBroadcastManager.getInstance(appContext)
        val dependencies = AppManager.dependencies
        val keyEventHandler = KeyEventHandler(activity)

        // Create the sequence.
        val sequences = ArrayList<SequenceTask>()
        // The tasks run in this order: provider selection, client config load, context setup, then
        // dictionary reload, so config and strings follow the newly chosen provider.
        val providerTask = ClientLaunchTaskSequenceBuilder(activity, broadcastManager,
                keyEventHandler, ProviderSelector.instance())
        val clientConfigTask = LoadClientConfigTask(appContext, dependencies.clientConfig)
        val contextTask = ApplicationContextTask(appContext)
        val tasks = listOf<SequencerTask>(providerTask, clientConfigTask, contextTask,
                LoadDictionaryTask(dependencies.getLocalizedStrings(), broadcastManager, appContext))
        // The always-true lambda is passed to TaskSequence with the task list; concat then runs
        // the sequences one after another on a new thread and reports back on the main thread.
        sequences.add(TaskSequence(tasks) { true })

        // Run the sequence.
        Completable.concat(sequences.map { it.toCompletable() })
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : CompletableObserver {
                    override fun onComplete() {
                        AppLogger.getInstance().debug("LoginFragment", "Change Provider Sequence Completed.")
                    }

                    // The alert type follows connectivity: connected gives a generic error and
                    // offline gives a network error; either way the alert is fatal and cannot be
                    // dismissed.
                    override fun onError(e: Throwable) {
                        AppLogger.getInstance().error("LoginFragment",
                                "onError called for Change Provider Sequence, Error: {}", e)
                        val type = if (NetworkUtil.isNetworkConnected(context)) ErrorType.GENERIC_ERROR
                        else ErrorType.NETWORK_ERROR
                        val builder = ErrorAlert.ErrorAlertBuilder(type)
                        builder.fatal = true
                        builder.cancelable = false
                        builder.positiveButtonTextId = 2132017440
                        builder.cause = e
                        builder.showAlert()
                    }

                    // The disposable is not kept, so the sequence is not cancelled by this
                    // fragment's lifecycle.
                    override fun onSubscribe(d: Disposable) {
                    }
                })
    }

    /**
     * Takes title, message, buttons and code from the alert generator for the error's HTTP code
     * and error code.
     */
    private fun createAuthErrorAlert(error: LoginError): ErrorAlert {
        val errorResources = MobiAuthErrorAlertGenerator(AppManager.dependencies.getLocalizedStrings(),
                error.httpCode,
                error.code)
        var diagnosticCode = errorResources.code
        // For the codes IDM4013 and IDM4011, matched case-insensitively, the diagnostic code is
        // hidden unless the feature flag allows it; for example "idm4011" with the flag off gives
        // an empty code.
        if ("IDM4013".equals(error.code, ignoreCase = true)
                || "IDM4011".equals(error.code, ignoreCase = true)) {
            if (!FeatureFlags.showAuthDiagnosticCode) {
                diagnosticCode = ""
            }
        }

        val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
        builder.titleId = errorResources.title
        builder.messageId = errorResources.message
        builder.setCode(diagnosticCode)
        builder.positiveButtonTextId = errorResources.positiveButton
        builder.negativeButtonTextId = errorResources.negativeButton

        // Positive opens the help dialog for this error code; in the small-operator edition with
        // no operator selected, negative opens the operator picker, matching the relabelled button
        // set below.
        builder.buttonListener = AlertDialogBase.ButtonListener { which -> // click on positive ("Need help?")
            if (which == DialogInterface.BUTTON_POSITIVE) {
                loginView.showNeedHelpDialog(this@LoginFragment, errorResources.code)
            } else if (FeatureFlags.isSmallOperatorEdition
                    && !operatorManager.hasSelectedOperator()) {
                // this means operator was deselected!
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onSelectOperator()
                }
            }
        }

        // Dismissing the alert closes the login screen only in anonymous mode; otherwise the user
        // stays on the form.
        builder.listener = ErrorAlert.ErrorListener {
            if (FeatureFlags.allowAnonymousMode) {
                finishLogin()
            }
        }

        // With no operator selected, negative becomes select-operator and the generator's negative
        // label moves to neutral, so the user can still choose an operator.
        if (FeatureFlags.isSmallOperatorEdition &&
                !operatorManager.hasSelectedOperator()) {
            // this means operator was deselected!
            builder.negativeButtonTextId = R.string.navigation_bar_select_operator
            builder.neutralButtonTextId = errorResources.negativeButton
        }

        return ErrorAlert(builder)
    }

    /**
     * Uses fixed title and message strings; network errors carry no server code to look up.
     */
    private fun createAuthNetworkErrorAlert(): ErrorAlert {
        val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
        builder.titleId = R.string.alert_would_not_connect_title
        builder.messageId = R.string.alert_error_network
        return ErrorAlert(builder)
    }

    /**
     * Creates the observable that runs the SymeRex login task and emits its result.
     *
     * @return Observable for performing SymeRex authentication.
     */
    private fun createSymeRexAuthObservable(username: String, password: String): Observable<AuthenticateResult> {
        // Each subscription starts a new task and replaces authEmitter, so only the newest
        // subscriber receives a result.
        return Observable.create<AuthenticateResult> { emitter ->
            AppLogger.getInstance().debug("LoginFragment", "Executing login task")
            authEmitter = emitter
            authTask = UserLoginTask(username, password)
            authTask!!.execute()
        }
                .subscribeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Closes the host activity; does nothing when the fragment is detached.
     */
    private fun finishLogin() {
        activity?.finish()
    }

    /** An authentication alert was dismissed: the login screen closes only when anonymous mode is allowed. */
    fun finishLoginAfterAlert(type: ErrorType) {
        if (FeatureFlags.allowAnonymousMode) {
            finishLogin()
        }
    }

    /**
     * This is called when IDM credentials are validated, to continue the rest of the login.
     */
    private fun finishRestOfLogin(authInfo: AuthenticationInfo) {
        // The listener is registered before the broadcast so an outcome triggered by handling the
        // broadcast still reaches this fragment.
        loginController.registerListener(loginSequenceListener)
        // A fresh alert listener starts with alertShown false, so only alerts shown from here on
        // make onError stay silent.
        val listener = LoginFlowAlertListener()
        globalAlertListener = listener
        AlertDialogManager.alerts.add(listener)

        // Hands the validated authentication info to whatever handles this local broadcast action.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(
                Intent("symerex.intent.action.CREDENTIALS_VALIDATED")
                        .putExtra("symerex.intent.extra.AUTH_INFO", authInfo))
    }

    /**
     * Fetches the credentials store for the activity, used both to fetch credentials in onStart
     * and to save them after success.
     */
    private fun getCredentialsCloudStore(activity: Activity): UserCredentialsCloudStore {
        return getCredentialManager(activity)
    }

    /**
     * Handles exception thrown in doInBackground method.
     *
     * @param exception the exception thrown.
     * @return a pair without authentication info whose second element is the login error.
     */
    private fun handleAuthenticationException(exception: AuthenticationException): Pair<AuthenticationInfo, LoginError> {
        // When a diagnostic message is wanted, the text is the localized failure string only for
        // "IDAM4013" (case-insensitive) and empty for other codes, and the error is flagged to
        // show its code; otherwise the localized failure string is always used without the flag.
        AppLogger.getInstance().error("LoginFragment", "UserLoginTask exception {}", exception.toString())
        if (MobiAuthErrorAlertGenerator.shouldShowDiagnosticMessage(exception)) {
            var rawErrorMessage: String? = ""
            if (("IDAM4013".equals(exception.errorCode, ignoreCase = true))) {
                rawErrorMessage = dictionary.resolveString(R.string.authentication_fail_incorrect_username_or_password_or_not_entitled)
            }
            return Pair.create(null, LoginError.create(rawErrorMessage!!, exception).showDiagnosticCode())
        } else {
            val rawErrorMessage = dictionary.resolveString(R.string.authentication_fail_incorrect_username_or_password_or_not_entitled)
            return Pair.create(null, LoginError.create(rawErrorMessage!!, exception))
        }
    }

    /**
     * Debug-level helper under this screen's log tag.
     */
    private fun log(message: String) {
        AppLogger.getInstance().debug("LoginFragment", message)
    }

    /**
     * The disposable is kept so onStop can cancel a login in flight; results are handled on the
     * main thread.
     */
    private fun loginWithAuth(authObservable: Observable<AuthenticateResult>) {
        authenticateDisposable = authObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        { authenticateResult ->
                            AppLogger.getInstance().info("LoginFragment",
                                    "authenticate result : {}", authenticateResult.result)
                            // Routes the result by type; the disposable is cleared afterwards
                            // because the stream has delivered its item.
                            onReceivedAuthenticationResult(authenticateResult)

                            authenticateDisposable = null
                        },
                        { throwable ->
                            AppLogger.getInstance().warn("LoginFragment",
                                    "Throwable on loginWithAuth : {}", throwable)

                            AppLogger.getInstance().info("NET003DEBUG", "error during login: throwable == {}", throwable)

                            // The alert is built from the throwable itself; on dismiss a cancelled
                            // result is passed to onError, which only resets progress and logs.
                            val errorAlertBuilder = ErrorAlert.ErrorAlertBuilder(throwable)
                            errorAlertBuilder.listener = ErrorAlert.ErrorListener {
                                onError(AuthenticateResult.createCancelledResult())
                            }
                            errorAlertBuilder.showAlertIn(activity)
                        })
    }

    /**
     * Callback when SymeRex credentials have timed out or when the user has cancelled the
     * login step.
     *
     * @param errorResult could be a success, error or cancellation result
     */
    private fun onError(errorResult: AuthenticateResult?) {
        // Cases: null result shows a network alert with OK. CANCELLED only resets progress and
        // logs. NETWORK_ERROR with noInternetSettingAlertEnabled shows the settings alert.
        // AUTHENTICATION_ERROR rebuilds the alert it carries. Any other ERROR result with an exception shows the
        // generic alert. Every branch also re-arms the cloud-save prompt.
        setIsLoginInProgress(false)

        // show prompt for cloud credentials the next time if enabled
        showPromptToStoreCredential = true

        // Only one alert per failure: if the rest of the login sequence already showed one,
        // nothing more is shown.
        if (alertWasShown()) {
            return
        }

        if (errorResult != null && errorResult.error != null
                && errorResult.error!!.errorType === ErrorType.NETWORK_ERROR
                && DefaultOptions.defaults.noInternetSettingAlertEnabled) {
            loginView.showNoInternetSettingAlert()

        } else if (errorResult != null && errorResult.error != null
                && errorResult.error!!.errorType === ErrorType.AUTHENTICATION_ERROR) {
            // Every field of the carried alert is copied into a fresh builder with type defaults
            // off so they cannot override it; the dismiss listener is replaced by
            // clearFieldsOnDismiss rather than copied.
            val error = errorResult.error
            val builder = ErrorAlert.ErrorAlertBuilder()
            builder.useErrorTypeDefaults = false
            builder.errorType = error!!.errorType // should be ErrorType.AUTHENTICATION_ERROR
            builder.positiveButtonTextId = error.positiveButtonTextId
            builder.negativeButtonTextId = error.negativeButtonTextId
            builder.neutralButtonTextId = error.neutralButtonTextId
            builder.buttonListener = error.buttonListener
            builder.messageId = error.messageId
            builder.message = error.message
            builder.titleId = error.titleId
            builder.title = error.title
            builder.code = error.code
            builder.typeOverride = error.analyticsType
            builder.categoryOverride = error.analyticsCategory
            builder.analyticsMessage = error.analyticsMessage
            builder.actionListener = error.actionListener
            builder.fatal = error.fatal
            builder.cancelable = error.cancelable
            builder.listener = clearFieldsOnDismiss
            builder.showAlertIn(requireActivity())
        } else if (errorResult != null && errorResult.result == AuthenticateResult.ResultType.ERROR
                && errorResult.errorException != null) {
            showGenericErrorOnAuthFailure(errorResult)
        } else if (errorResult == null
                || errorResult.result != AuthenticateResult.ResultType.CANCELLED) {
            val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.NETWORK_ERROR)
            builder.positiveButtonTextId = R.string.ok_capitalized
            builder.showAlertIn(requireActivity())
        }

        // Logged at error level for every path that gets past the early return, cancellations
        // included.
        AppLogger.getInstance().error("LoginFragment",
                "authentication error. result {}", errorResult?.result)
    }

    /**
     * Dispatches on the result type; every non-success case ends in onError, which picks the
     * alert.
     */
    private fun onReceivedAuthenticationResult(authenticateResult: AuthenticateResult) {
        when (authenticateResult.result) {
            AuthenticateResult.ResultType.SUCCESS -> {
                // A success must carry authentication info, since finishRestOfLogin broadcasts it.
                if (authenticateResult.authInfo == null) {
                    throw AssertionError("Got a null authInfo even though result was successful")
                }

                finishRestOfLogin(authenticateResult.authInfo)
            }

            AuthenticateResult.ResultType.CANCELLED ->
                onError(authenticateResult)

            AuthenticateResult.ResultType.ERROR -> {
                // Logs the error type and the resolved message text before onError chooses the
                // alert.
                AppLogger.getInstance().info("NET003DEBUG", "error during login: type = {}, message = {}",
                        authenticateResult.error.errorType,
                        AlertDialogBase.resolveText(authenticateResult.error.messageId,
                                authenticateResult.error.message))
                onError(authenticateResult)
            }

            else -> {
                AppLogger.getInstance().error("LoginFragment", "Unknown authenticate result {}", authenticateResult.result)
                onError(authenticateResult)
            }
        }
    }

    /**
     * Startup tasks finish first, then login runs. The result goes through
     * storeUsernamePasswordIfSuccess on Schedulers.io() and is then re-emitted unchanged. Every
     * branch of that method returns an already-completed Completable, so the save never holds the
     * result back.
     */
    private fun performLogin(username: String, password: String) {
        // ensureStartupTasksCompleted must finish before the auth observable is subscribed, so the
        // login task starts only after startup work is done.
        var authObservable: Observable<AuthenticateResult> =
                loginViewModel
                        .ensureStartupTasksCompleted()
                        .andThen(createSymeRexAuthObservable(username, password))
                        .flatMap { authenticateResult ->
                            Observable.fromCallable {
                                // The credential save runs on Schedulers.io(); flatMapCompletable
                                // subscribes to the returned Completable, and the original result
                                // is then passed on.
                                storeUsernamePasswordIfSuccess(authenticateResult, username, password)
                            }
                                    .subscribeOn(Schedulers.io())

                                    .flatMapCompletable { command -> command }
                                    .andThen(Observable.just(authenticateResult))
                        }
                        .observeOn(Schedulers.io())

        // Subscribing here starts the whole chain.
        loginWithAuth(authObservable)
    }

    /**
     * Performs the login for the operator flow.
     *
     * @param username The username that is used for the login process.
     * @param password The password that is used for the login process.
     */
    private fun performLoginForOperator(username: String, password: String) {
        // Runs only while attached; the Completable has no scheduler, so performLogin runs at once
        // on the calling thread.
        if (activity != null) {
            Completable.complete()
                    .andThen(Completable.fromAction { performLogin(username, password) })
                    .subscribe()
        }
    }

    private fun setupLoginModel() {
        // Reads the remember-me visibility resource and passes it with the operator manager to the
        // view model.
        val rememberMeItemVisible = resources.getBoolean(R.bool.remember_me_item_visible)
        loginViewModel = LoginViewModel(rememberMeItemVisible, operatorManager)
        loginViewModel.setIntent(requireActivity().intent)

        loginViewModel.listener = object : LoginViewModel.Listener {
            // Credentials came from the cloud, so the prompt flag goes false and
            // storeUsernamePasswordIfSuccess will not save them again; the login then starts
            // through the normal validation path.
            override fun onRetrievedCloudCredentials(username: String, password: String) {
                showPromptToStoreCredential = false
                loginView.setUsernameAndPassword(username, password)
                loginView.focusOnPassword()

                onAttemptLogin(username, password)
            }

            // Re-arms the save prompt; the progress UI is hidden only if no login task is running,
            // so a manual attempt's spinner is left alone.
            override fun onFailedToRetrieveCloudCredentials(error: Throwable?) {
                showPromptToStoreCredential = true

                if (authTask == null) {
                    loginView.showProgressUI(false)
                    loginView.focusOnUsername()
                }
            }
        }
    }

    /**
     * In the event of an auth failure, presents the user with a somewhat generic error alert.
     */
    private fun showGenericErrorOnAuthFailure(errorResult: AuthenticateResult) {
        // Takes the alert resources from the exception's HTTP and error codes rather than from a
        // LoginError.
        val errorResources = MobiAuthErrorAlertGenerator(
                dictionary,
                errorResult.errorException.httpErrorCode,
                errorResult.errorException.errorCode)

        val builder = ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR)
        builder.title = dictionary.resolveString(errorResources.title)
        builder.messageId = errorResources.message
        builder.positiveButtonTextId = errorResources.positiveButton
        builder.setCode(errorResources.code)
        // Negative is a plain OK here, unlike createAuthErrorAlert, which uses the generator's
        // negative label.
        builder.negativeButtonTextId = R.string.ok_capitalized
        builder.buttonListener = AlertDialogBase.ButtonListener { which ->
            // click on positive ("Need help?")
            if (which == DialogInterface.BUTTON_POSITIVE) {
                loginView.showNeedHelpDialog(this@LoginFragment, errorResources.code)
            } else if (FeatureFlags.isSmallOperatorEdition
                    && !operatorManager.hasSelectedOperator()) {
                // this means operator was deselected!
                if (which == DialogInterface.BUTTON_NEGATIVE) {
                    onSelectOperator()
                }
            }
        }
        builder.listener = clearFieldsOnDismiss

        // Same operator-deselected swap as createAuthErrorAlert: negative becomes select-operator
        // and OK moves to neutral.
        if (FeatureFlags.isSmallOperatorEdition &&
                !operatorManager.hasSelectedOperator()) {
            // this means operator was deselected!
            builder.negativeButtonTextId = R.string.navigation_bar_select_operator
            builder.neutralButtonTextId = R.string.ok_capitalized
        }
        errorResult.errorException?.run {
            // Replaces the code set above with one formatted by Analytics from the exception, the
            // "AUTH" prefix and the generator's auxiliary code.
            builder.code = Analytics.formatErrorCode(
                    this,
                    "AUTH",
                    MobiAuthErrorAlertGenerator.getAuxCode(
                            this.httpErrorCode,
                            this.errorCode
                    )
            )
        }

        builder.showAlertIn(requireActivity())
    }

    /**
     * Runs on Schedulers.io() as part of performLogin. The username is stored only on SUCCESS. The
     * cloud save is skipped when the credentials were just retrieved from the cloud.
     */
    private fun storeUsernamePasswordIfSuccess(authenticateResult: AuthenticateResult?,
                                               username: String,
                                               password: String): Completable {
        if (authenticateResult?.result == AuthenticateResult.ResultType.SUCCESS) {
            // Written under a different key from the one onPostExecute uses, so a successful login
            // stores the username under both.
            val userEditor = AppPreferences.getInstance().editor
            userEditor.putString("current_logged_in_user_name", username).apply()

            // The flag is false only after onRetrievedCloudCredentials supplied these credentials
            // and no error has re-armed it since.
            if (!showPromptToStoreCredential) {
                // credential is already stored
                return Completable.complete()
            }

            // Save the credential to the cloud
            loginViewModel.saveCredentials(getCredentialsCloudStore(requireActivity()),
                    username, password, requireActivity())
        }

        return Completable.complete()
    }

    /**
     * binding checks done on client side to determine the validity of the Username and password
     * returns true if the validations are success
     */
    private fun validateCredentials(username: String, password: String): Boolean {
        // allow only one task at any time
        if (authTask != null) {
            return false
        }

        // Check the username and password rules.
        val validationState = loginViewModel.validateUsernamePasswordRules(username, password)
        // Any state other than VALID is shown on the form and the attempt stops before progress is
        // marked.
        if (validationState != LoginViewModel.UsernamePasswordState.VALID) {
            loginView.showUsernamePasswordValidationState(validationState)
            return false
        }

        // Clears errors left from an earlier attempt before the new one starts.
        loginView.clearErrors()
        return true
    }

    @Throws(AuthenticationException::class)
    fun login(client: OkHttpClient,
              username: String, password: String): AuthenticationInfo {
        // Delegates to the IDM plugin; the !! turns a null result into a NullPointerException.
        return AppManager.idmPlugin.login(client, username, password)!!
    }

    override fun onAttemptLogin(username: String, password: String) {
        // Failed validation leaves isLoginInProgress unchanged.
        if (!validateCredentials(username, password)) {
            return
        }

        setIsLoginInProgress(true)

        // operator restriction check and smallOperatorEdition flag check
        if (FeatureFlags.isSmallOperatorEdition
                && !AppPreferences.getInstance().hasLoginHappened()) {
            performLoginForOperator(username, password)
        } else {
            performLogin(username, password)
        }
    }

    override fun onCancelLogin() {
        // Finishing the activity leads to onDestroy, which broadcasts the cancellation.
        activity?.finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onViewCreated, onStart and onResume, which all read loginViewModel.
        setupLoginModel()

        // Log start of user session.
        if (AppManager.appLifecycle.state != AppLifecycle.State.BACKGROUND) {
            // Flags that this startup needed user interaction, unless the app is in the
            // background.
            AppLogger.getInstance().devStartupInfo.reqUserInteraction = true
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        // Unregisters the listener in case the login sequence never reported an outcome.
        loginController.unregisterListener(loginSequenceListener)

        globalAlertListener?.let { AlertDialogManager.alerts.remove(it) }

        val intent = Intent()
        intent.action = "symerex.intent.action.LOGIN_SCREEN_CANCELLED"
        // Sent on every destroy, whatever the login outcome.
        LocalBroadcastManager.getInstance(requireContext()).sendBroadcast(intent)

        // remove from model observer list
        loginViewModel.listener = null
    }

    override fun onForgotPassword(clickableLink: Boolean) {
        if (clickableLink) {
            val intent = Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://" + AppManager.dependencies.getLocalizedStrings()
                            .resolveString(R.string.reset_password_endpoint_url)))
            try {
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // With no app to handle the link, the failure is only logged.
                AppLogger.getInstance().error("LoginFragment", "Failed to open url with exception " + e.message)
            }

        } else {
            // A non-clickable link shows an in-app alert instead of opening a browser.
            loginView.showForgotPasswordAlert(requireActivity())
        }
    }

    fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // Back is consumed whenever anonymous mode is off, so it never leaves this screen; other
        // keys, and back in anonymous mode, return false for the caller to handle.
        if (KeyEvent.KEYCODE_BACK == keyCode && !FeatureFlags.allowAnonymousMode) {
            // In multi-provider mode, before any completed login and with no attempt running, back
            // goes to provider selection instead.
            if (FeatureFlags.enableMultiVid && !AppPreferences.getInstance().hasLoginHappened()
                    && !isLoginInProgress) {
                // reset vid selected pref
                val editor = AppPreferences.getInstance().editor
                editor.putBoolean("is_vid_selected", false)
                editor.apply()
                changeMultiVidProvider()
            }
            return true
        }
        return false
    }

    override fun onLearnMore(url: String?, text: String?) {
        // Opens the link in the app's web view with the given title text.
        DeepLinkBuilder.openWebView(activity, url, text, true)
    }

    override fun onResume() {
        super.onResume()

        // Rebinds the provider-change handling on each resume, with the view model made in
        // onCreate.
        loginView.bindOnVidChange(this, loginViewModel)

        // Record analytics
        AppLogger.getInstance().logEvent(ViewedScreenEvent("Sign In"))
    }

    override fun onSelectOperator() {
        // Runs only while attached; the dialog is kept in a field.
        val context = context
        if (context != null) {
            dialog = OperatorDialog(context, operatorManager, object : OperatorSelectedListener {
                override fun onOperatorSelected(position: Int) {
                    // The selected position indexes the manager's available operators, so it must
                    // lie within that list.
                    selectedOperator = operatorManager
                            .availableOperators[position]
                }
            })
            dialog!!.show()
        }
    }

    override fun onSelectProvider() {
        // Same provider selection sequence as the back key, but without its login-state checks.
        changeMultiVidProvider()
    }

    override fun onStart() {
        super.onStart()

        log("onStart()")

        val credentialsCloudStore = getCredentialsCloudStore(requireActivity())
        // Skips the cloud fetch while a login task runs, so it does not race the manual attempt.
        if (authTask == null) {
            if (loginViewModel.fetchCredentials(credentialsCloudStore, requireActivity(), loginController.allowAutoSelect)) {
                // The spinner is shown only when a fetch actually started, with the store's
                // silent-login flag passed on.
                loginView.showProgressUI(true, credentialsCloudStore.isSilentLogin())
            }
        }

        loginView.focusOnUsername()
    }

    override fun onStop() {
        super.onStop()

        // Disposing also disposes authEmitter, so a task still running finds it inactive and drops
        // success and network results.
        authenticateDisposable?.dispose()
        authenticateDisposable = null

        // Resets the progress UI because the subscription that would have reset it is gone.
        setIsLoginInProgress(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Binds the view before the operator check, so the dialog opens over a ready form.
        loginView.bindView(view as ViewGroup, this, loginViewModel)

        // operator restriction
        if (FeatureFlags.isSmallOperatorEdition) {
            // In the small-operator edition, an operator already selected is kept; otherwise the
            // picker opens at once.
            val operator = operatorManager.selectedOperator

            if (operator != null) {
                selectedOperator = operator
            }

            if (operator == null) {
                // operator not selected
                // redirect to the operator selection
                onSelectOperator()
            }
        }
    }

    /**
     * Re-enabled on error in onPostExecute; disabled when login starts.
     */
    fun setCancelButtonEnabled(enabled: Boolean) {
        loginView.setCancelButtonEnabled(enabled)
    }

    /**
     * The flag is read by onKeyUp to block provider changes during an attempt.
     */
    fun setIsLoginInProgress(inProgress: Boolean) {
        log("Set login in progress: $inProgress")

        isLoginInProgress = inProgress

        if (inProgress) {
            // Starting disables cancel; stopping only hides the spinner, so cancel stays disabled
            // until onPostExecute re-enables it on error.
            setCancelButtonEnabled(false)
            loginView.showProgressUI(true)
        } else {
            loginView.showProgressUI(false)
        }
    }

    /**
     * Gives callers outside the fragment the same task-starting logic as the observable's create
     * block.
     */
    companion object {
        /**
         * Starts [fragment]'s login task for [username] and [password] and lets [emitter] hear its
         * result, as [createSymeRexAuthObservable] does on each subscription.
         */
        @JvmStatic
        @Suppress("UNCHECKED_CAST")
        fun startUserLogin(fragment: LoginFragment, username: String, password: String, emitter: ObservableEmitter<*>) {
            AppLogger.getInstance().debug("LoginFragment", "Executing login task")
            // The unchecked cast treats any emitter as one of AuthenticateResult; results are
            // emitted later by onPostExecute.
            fragment.authEmitter = emitter as ObservableEmitter<AuthenticateResult>
            fragment.authTask = fragment.UserLoginTask(username, password)
            // Nothing here switches threads, so the caller must be on the main thread, which
            // AsyncTask.execute requires.
            fragment.authTask!!.execute()
        }
    }
}
