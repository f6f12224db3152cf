package com.symerex.client.connect.core.login.tasks

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

/**
 * This [SequencerTask] is responsible for verifying if the user is in out of home or not.
 * In the case the user is foregrounding the app and the client-config is turned on. it will
 * force refresh an access token to check if the user is still out of home.
 */
class OOHModeCheckTask(context: Context, private val profileManager: ProfileManager, val authController: AuthController,
                       val clientConfig: ClientConfig) : SequencerTask(context) {

  /**
   * Executes the [SequencerTask], in the case the client is foregrounding the app
   * it is going to try to execute a refresh token call to try getting a new access token.
   */
  override fun execute() {
    // The forced refresh runs before the in-home check below, and is requested with
    // waitForRefresh.
    if (shouldRefreshOohAccessToken()) {
      AppLogger.getInstance().error(TAG, "Force Refresh Token due to foregrounding app")
      refreshToken()
    }
    when {
      // In home or not restricted completes at once; otherwise completion waits for the
      // checkUserOutOfHome callback.
      profileManager.isUserInHome || !profileManager.isUserRestrictedInOOH() -> taskComplete()
      else -> {
        AppLogger.getInstance().error(TAG, LOG_MSG)
        profileManager.checkUserOutOfHome { taskComplete() }
      }
    }
  }

  override fun isCompleted(): Boolean {
    return false
  }

  private fun refreshToken() {
    authController.refreshAccessToken(true, true)
  }

  /**
   * Verify that the token hasn't been refreshed yet in the current sequence.
   * @return true if the accessTokenCreationTime is later than the start of the current sequence.
   * The accessTokenCreationTime will be set after the refresh token call was executed.
   */
  private fun isTokenRefreshedInCurrentSequence(): Boolean {
    // Strict comparison: with sequence start 1000 and token creation 1000 this returns false, so
    // the token counts as not yet refreshed.
    return authController.accessTokenObtainedAt > AppManager.appLifecycle.startupTimestamp
  }

  /**
   * Verify that the current lifecycle is in the foreground and that the user is out of home
   *@return true if foregrounding, client-config is true, the user is out of home and the token is not refreshed in this sequence
   */
  private fun shouldRefreshOohAccessToken(): Boolean {
    // All four conditions must hold; the last one limits the forced refresh to once per sequence.
    return AppManager.appLifecycle.state == AppLifecycle.State.FOREGROUND && clientConfig.getBoolean("force_refresh_token_call_if_user_is_ooh") && !profileManager.isUserInHome && !isTokenRefreshedInCurrentSequence()
  }

  companion object {
    private val TAG = "OOHModeCheckTask"
    private const val LOG_MSG = "Accessing account in OOH Blocked Mode. Closing the app."
  }
}
