/*
 * Restores the signed-in state when the app comes back to the foreground, as one step of a task
 * sequence. execute either finishes at once, when offline mode is on with a live session and no
 * network, or starts an automatic login. The login callback goes one of two ways. On success it
 * checks for a suspended account and then for an out-of-home restriction. Otherwise it may ask the
 * user to sign in again. Each path ends in taskComplete or taskError, and onFinished then records
 * how the user signed in.
 */
package com.symerex.client.connect.core.login.tasks

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import account.SuspendedAccountHandler
import alert.SimpleAlert
import alert.AlertDialogBase
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.event.payload.LoginType
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.DefaultOptions

/**
 * Class to restore login state when returning from the background.
 * Checks that the current account is not suspended and offers to reauthenticate
 * when the client still has a session.
 */
class ForegroundRestoreLoggedInStateTask(
  context: Context,
  private val loginController: LoginController,
  private val profileManager: ProfileManager,
  private val networkManager: NetworkManager
) : SequencerTask(context) {
  /**
   * Set by cancel and cleared at the start of each login attempt; it is read only inside the
   * asynchronous login and prompt callbacks.
   */
  private var cancelled = false

  override fun execute() {
    AppLogger.getInstance().info(TAG, "ForegroundRestoreLoggedInStateTask starting")
    AppManager.startupTimings.mark("startup_to_login")
    AppManager.startupTimings.mark("login_start")
    val hasNetworkConnection = networkManager.isConnected
    // Both values are read once, before any login call can change the session.
    val isLoggedInSession = loginController.authController.isAuthenticated
    if (isLoggedInSession) {
      // Recorded whenever a session exists at start, even when the offline shortcut below then
      // completes the task.
      AppPreferences.getInstance().editor.putBoolean("prefs_key_login_happened", true).apply()
    }
    // With offline support on, a live session and no network, the existing session is kept and no
    // login request is made.
    if (DefaultOptions.defaults.offline && isLoggedInSession && !hasNetworkConnection) {
      taskComplete()
    } else {
      // Reset so that a cancel from an earlier run doesn't stop this attempt.
      cancelled = false
      attemptLogin()
    }
  }

  /**
   * Always false, so completion is reported only through taskComplete or taskError.
   */
  override fun isCompleted(): Boolean {
    return false
  }

  private fun attemptLogin() {
    loginController.autoLogin { result ->
      val status = result.loginStatus
      // A cancelled task or a profile switch in progress ends the task successfully and skips the
      // suspension, out-of-home and reauthentication steps.
      if (cancelled || loginController.switchingProfiles) {
        taskComplete()
      } else if (LoginStatus.LoggedIn == status) {
        AppLogger.getInstance().diagnostics.setLogInContext("true")
        onLoggedIn()
      } else {
        AppLogger.getInstance().diagnostics.setLogInContext("false")
        onLoggedOut()
      }
    }
  }

  @SuppressLint("CheckResult")
  private fun checkAccountNotSuspended(onNotSuspended: () -> Unit) {
    // Profiles are loaded first because the suspension flag comes from them; results are handled
    // on the main thread because alerts may be shown.
    profileManager.loadProfilesCompletable()
        .observeOn(app.scheduler.AndroidSchedulers.mainThread())
        .subscribe({
          if (profileManager.isAccountSuspended) {
            SuspendedAccountHandler.handleSuspension().observeOn(app.scheduler.AndroidSchedulers.mainThread()).subscribe()
            ClientUtils.showAuthErrorAlert(
                MobiAuthErrorAlertGenerator(errorType = MobiAuthErrorAlertGenerator.ErrorType.SUSPENDED)
            ) {
              // After the suspension alert the whole autologin runs again, so an account that is
              // still suspended shows the alert again instead of completing.
              attemptLogin()
            }
          } else {
            onNotSuspended()
          }
        }, {
          // A failed profile load fails the task with this fixed exception, and the load error
          // itself is not passed on.
          taskError(IllegalStateException("Foreground Login Sequence was cancelled"))
        })
  }

  private fun checkIfUserWantsToReauthenticate(onResponse: (Boolean) -> Unit) {
    SimpleAlert.SimpleAlertBuilder().apply {
      titleId = R.string.session_login_title
      messageId = R.string.session_login_message
      // Because the dialog can't be cancelled, the answer arrives only through a button press.
      makeNonCancelable()
      positiveButtonTextId = R.string.login
      negativeButtonTextId = R.string.cancel
      buttonListener = AlertDialogBase.ButtonListener { which -> onReauthenticateChoice(onResponse, which) }
      showAlert()
    }
  }

  private fun checkUserInHome(onAllowedInTheApp: () -> Unit) {
    // The out-of-home check runs only for a user who is outside the home and also restricted
    // there; anyone else goes straight to the next step.
    if (!profileManager.isUserInHome && profileManager.isUserRestrictedInOOH()) {
      profileManager.checkUserOutOfHome { runUserInHomeAction(onAllowedInTheApp) }
    } else {
      onAllowedInTheApp()
    }
  }

  private fun onLoggedIn() {
    checkAccountNotSuspended {
      // The suspension check must pass before the home check, and the task completes only after
      // both.
      checkUserInHome(::taskComplete)
    }
  }

  private fun onLoggedOut() {
    // Autologin did not succeed but a session is still authenticated, so with anonymous mode
    // allowed the user chooses whether to sign in again.
    if (FeatureFlags.allowAnonymousMode && loginController.authController.isAuthenticated) {
      // A session still exists, so ask the user before logging in again.
      checkIfUserWantsToReauthenticate { shouldReauthenticate ->
        if (!cancelled) {
          // If cancel was called while the prompt was open, neither branch runs and this path
          // never calls taskComplete.
          if (shouldReauthenticate) {
            // The task completes once tryToLogin calls back, whatever the outcome.
            loginController.tryToLogin { taskComplete() }
          } else {
            taskComplete()
          }
        }
      }
    } else {
      taskComplete()
    }
  }

  fun cancel() {
    cancelled = true
  }

  override fun onFinished() {
    AppLogger.getInstance().info(TAG, "ForegroundRestoreLoggedInStateTask finished")
    val loginSource = loginController.authController.authInfo
    // Login type is recorded only when authentication info is present.
    loginSource?.let { AuthController.LoginSource.values()[it.loginSource] }?.let { mode ->
      val singlePass = ClientUtils.isSinglePassAuthSupported(AppManager.dependencies.getClientConfig())
      // loginSource is used as an index into LoginSource.values(). Username/password logins are
      // split by whether the client config supports single-pass auth.
      AppLogger.getInstance().commonPayload.userInfo.userLoginType = when (mode) {
        AuthController.LoginSource.UsernamePassword ->
          if (singlePass) LoginType.PASSTHROUGH.loginType else LoginType.TWOPASS.loginType
        AuthController.LoginSource.IPAddress -> LoginType.AUTOLOGINIP.loginType
        AuthController.LoginSource.DeviceId -> LoginType.AUTOLOGINHSN.loginType
      }
    }
    // This mark is set on every finish, whether or not auth info was present.
    AppManager.startupTimings.mark("login")
  }

  companion object {
    val TAG = "ForegroundRestoreLoggedInStateTask"

    /** A restore step's failure of the given type ends the task with that error (the step's ErrorReporter.Listener). */
    @JvmStatic
    fun onRestoreError(task: ForegroundRestoreLoggedInStateTask, type: com.symerex.client.connect.core.ui.alert.ErrorType?) =
      task.taskError(com.symerex.client.connect.core.ui.alert.SimpleException(type))

    /**
     * Only BUTTON_POSITIVE gives true; the negative button and any other value give false.
     */
    private fun onReauthenticateChoice(onResponse: (Boolean) -> Unit, which: Int) {
      onResponse(
          when (which) {
            DialogInterface.BUTTON_POSITIVE -> true
            else -> false
          }
      )
    }

    private fun runUserInHomeAction(action: () -> Unit) {
      return action()
    }

    /** The reauthentication prompt's button answer handed on (the alert's button listener; the same as onReauthenticateChoice). */
    @JvmStatic
    fun onLoginStateResult(onResponse: (Boolean) -> Unit, which: Int) = onReauthenticateChoice(onResponse, which)
  }
}
