/*
 * Backs the login screen: it derives display names and flags from the operator, VID and feature
 * settings, checks entered credentials, and runs a cloud credential lookup whose result goes to
 * listener. fetchCredentials keeps the in-flight subscription in authTask and its coroutine scope
 * in authScope; both are cleared when the ViewModel is cleared, authTask also when the lookup
 * ends, and a second fetch is refused while one is pending. ensureStartupTasksCompleted only does
 * work when the device was offline when the ViewModel was created.
 */
package com.symerex.client.connect.mobile.login

import android.app.Activity
import android.content.Intent
import androidx.lifecycle.ViewModel
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.UserCredentials
import com.symerex.client.connect.core.login.UserCredentialsCloudStore
import com.symerex.client.connect.core.sequencer.task.SequenceStep
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.task.TaskSequence
import com.symerex.client.connect.core.sequencer.tasks.LoadClientConfigTask
import com.symerex.client.connect.core.sequencer.tasks.LoadDictionaryTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.mobile.R
import com.symerex.client.util.StringUtils
import app.guide.AppUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import app.operator.OperatorManager
import com.symerex.client.connect.core.util.VidManager

class LoginViewModel(
    val shouldForgotPwBeClickable: Boolean,
    private val operatorManager: OperatorManager
) : ViewModel() {

    /**
     * Read once at construction; later connectivity changes do not affect
     * ensureStartupTasksCompleted.
     */
    private val startedWithInternet = AppManager.dependencies.networkManager.isConnected
    /**
     * Holds the Disposable of the current cloud lookup; non-null means a lookup is in progress.
     */
    private var authTask: Any? = null
    private var authScope: CoroutineScope? = null
    /**
     * Set by setIntent and preferred over the stored username in getUsername.
     */
    private var intentEmail: String? = null

    var listener: Listener? = null

    val providerName: String
        get() = VidManager.getInstance().getSelectedVid()?.display_name ?: ""

    /**
     * Falls back to the localized prompt text when no operator is selected.
     */
    val selectedOperatorName: String
        get() = operatorManager.selectedOperator?.operatorName
            ?: AppManager
                .getContext()
                .getString(R.string.select_your_provider)

    fun showChangeProvider(): Boolean {
        // True only when the multi-VID flag is on and preferences record no earlier login.
        return supportsMultiVid() && !AppPreferences.getInstance().hasLoginHappened()
    }

    /**
     * The tasks do not run until the returned Completable is subscribed; then it waits for a
     * connection and runs the client config task before the dictionary task.
     */
    fun ensureStartupTasksCompleted(): Completable {
        if (startedWithInternet) return Completable.complete()
        val context = AppManager.getContext()
        val dependencies = AppManager.dependencies
        val clientConfig = dependencies.clientConfig
        val localStore = dependencies.getLocalizedStrings()
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        val networkManager = AppManager.dependencies.networkManager
        val steps = ArrayList<SequenceStep>()
        steps.add(
            TaskSequence(
                listOf<SequencerTask>(
                    LoadClientConfigTask(context, clientConfig),
                    LoadDictionaryTask(localStore, localBroadcastManager, context)
                ),
                AppUtils(27)
            )
        )
        // concat subscribes to each step only after the previous one completes, so a failing step
        // ends the chain.
        val startupTasks = Completable.concat(ArrayList(steps).map { it.asCompletable() })
        // Run the startup tasks once a connection is available.
        return Completable.fromSingle(networkManager.awaitConnection())
            .andThen(startupTasks)
    }

    fun fetchCredentials(
        cloudStore: UserCredentialsCloudStore,
        activity: Activity,
        autoSelect: Boolean = false
    ): Boolean {
        // Returns false without starting anything while an earlier lookup is still pending.
        if (authTask != null) {
            return false
        }

        // Unconfined runs coroutine work on whichever thread resumes it; results still reach the
        // observer on the main thread through observeOn below.
        val scope = CoroutineScope(Dispatchers.Unconfined)
        authScope = scope
        cloudStore.retrieve(activity, scope, autoSelect)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : SingleObserver<UserCredentials> {
                override fun onSubscribe(d: Disposable) {
                    log("onSubscribe")
                    authTask = d
                }

                override fun onSuccess(userCredentials: UserCredentials) {
                    log("Successfully retrieved cloud credentials!")
                    // Cleared on success and on error so a later fetchCredentials call can start a
                    // new lookup; with no listener set the result is dropped.
                    authTask = null
                    // A null password is passed as an empty string.
                    listener?.onRetrievedCloudCredentials(
                        userCredentials.username,
                        userCredentials.password ?: ""
                    )
                }

                override fun onError(error: Throwable) {
                    log("Failed to retrieve cloud credentials: $error")
                    authTask = null
                    listener?.onFailedToRetrieveCloudCredentials(error)
                }
            })

        // True only means the lookup was started; its outcome arrives through listener on the main
        // thread.
        return true
    }

    override fun onCleared() {
        // Disposing the subscription and cancelling the scope stop an unfinished lookup, so no
        // listener callback follows once the ViewModel is cleared.
        super.onCleared()
        (authTask as? Disposable)?.dispose()
        authTask = null
        authScope?.cancel()
        authScope = null
    }

    private fun log(msg: String) {
        AppLogger.getInstance().debug("LoginViewModel", msg)
    }

    fun getUsername(): String {
        if (intentEmail != null) {
            return intentEmail!!
        }
        // Example: with no intent email and a stored value of "" or no stored value at all, the
        // result is the empty string.
        val username = AppPreferences
            .getInstance()
            .preferences
            .getString("logged_in_usern_id", "")
        return if (StringUtils.hasText(username)) {
            username!!
        } else {
            ""
        }
    }

    fun saveCredentials(cloudStore: UserCredentialsCloudStore, username: String, password: String, activity: Activity) {
        log("saving credential... ")
        // The store result is only logged; callers get no indication of failure.
        if (cloudStore.store(username, password, activity)) {
            log("Credential Saved Successfully :-) :  $username")
        } else {
            log("Failure in saving credentials... :-(")
        }
    }

    fun setIntent(intent: Intent?) {
        // A null intent or one without the extra resets intentEmail to null, so getUsername falls
        // back to preferences.
        intentEmail = intent?.getStringExtra("com.example.android.authenticatordemo.extra.EMAIL")
    }

    fun supportsMultiVid(): Boolean {
        return FeatureFlags.enableMultiVid
    }

    fun showOperatorSelection(): Boolean {
        return !operatorManager.isConfigurationDefined
    }

    fun validateUsernamePasswordRules(username: String, password: String): UsernamePasswordState {
        // Checks run in this order and the first match wins: ("", "") gives
        // EMPTY_USERNAME_AND_PASSWORD, ("a", "abc") gives PASSWORD_TOO_SHORT and ("a", "abcd")
        // gives VALID; whitespace-only input counts as non-empty.
        return if (username.isEmpty() && password.isEmpty()) {
            UsernamePasswordState.EMPTY_USERNAME_AND_PASSWORD
        } else if (username.isEmpty()) {
            UsernamePasswordState.EMPTY_USERNAME
        } else if (password.isEmpty()) {
            UsernamePasswordState.EMPTY_PASSWORD
        } else if (password.length < 4) {
            UsernamePasswordState.PASSWORD_TOO_SHORT
        } else {
            UsernamePasswordState.VALID
        }
    }

    interface Listener {
        fun onRetrievedCloudCredentials(username: String, password: String)
        fun onFailedToRetrieveCloudCredentials(error: Throwable?)
    }

    enum class UsernamePasswordState {
        VALID,
        EMPTY_USERNAME,
        EMPTY_PASSWORD,
        PASSWORD_TOO_SHORT,
        EMPTY_USERNAME_AND_PASSWORD
    }
}
