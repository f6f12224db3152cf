/*
 * Ties the access token to the device's current IP address once enabled. A new network connection
 * runs verifyIp, which refreshes the token for the current address on the IO scheduler, and a
 * successful token refresh reloads the profiles. enable and disable add and remove the same two
 * listener instances on NetworkManager and AuthController. mEnabled keeps each registration from
 * being made or undone twice, and errors from both background calls are dropped.
 */
package com.symerex.client.connect.core.login

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.schedulers.Schedulers
import auth.TokenListener
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.RefreshResult
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.NetworkManager
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import debug.DebugFlags

class IPChecker(private val mAuthController: AuthController, private val mNetworkManager: NetworkManager) {
  /**
   * True only while both listeners are registered; enable and disable check it so a repeated call
   * does nothing.
   */
  private var mEnabled = false

  inner class NetworkChangeListener : NetworkManager.NetworkListener {

    override fun onNetworkConnected(connectionType: NetworkUtil.ConnectionType) {
      AppLogger.getInstance().info(TAG, "network change detected.  Verifying IP")
      // Errors are turned into completion, so a failed or interrupted refresh goes unreported, and
      // the returned subscription is not kept.
      verifyIp().onErrorComplete()
          .subscribe()
    }

    override fun onNetworkDisconnected() {
      // No op
    }
  }

  inner class AccessTokenChangeListener : TokenListener {

    override fun onTokenCleared() {
      // No op
    }

    override fun onTokenRefreshFailed(refreshResult: RefreshResult) {

    }

    override fun onTokenRefreshed(refreshResult: RefreshResult) {
      AppLogger.getInstance().debug(TAG, "IPChecker - onTokenRefreshed: reloading profiles")
      // Profile load failures are swallowed the same way.
      AppManager.dependencies.getProfileManager().loadProfilesCompletable().onErrorComplete()
          .subscribe()
    }
  }

  fun disable() {
    if (mEnabled) {
      mNetworkManager.removeListener(mNetworkChangeListener)
      AppLogger.getInstance().info(TAG, "disable: unregistering token status listener")
      mAuthController.removeTokenStatusListener(mLoginListener)
      mEnabled = false
    }
  }

  fun enable() {
    if (mEnabled) {
      return
    }

    // When this debug flag is set, nothing is registered and mEnabled stays false, so a later
    // enable checks the flag again.
    val notificationDisabled = DebugFlags.isFlagSet(2132018541)
    if (!notificationDisabled) {
      mNetworkManager.addListener(mNetworkChangeListener)
      AppLogger.getInstance().info(TAG, "enable: registering token status listener")
      mAuthController.addTokenStatusListener(mLoginListener)
      mEnabled = true
    }
  }

  /**
   * Runs the blocking refreshAccessTokenForCurrentIpAddress on the IO scheduler when subscribed,
   * mapping an InterruptedException to onError.
   */
  fun verifyIp(): Completable =
    CompletableCreate { emitter ->
      try {
        mAuthController.refreshAccessTokenForCurrentIpAddress()
        emitter.onComplete()
      } catch (ex: InterruptedException) {
        emitter.onError(ex)
      }
    }.subscribeOn(Schedulers.io())

  companion object {

    private const val TAG = "IPChecker"

    /** The IP verification run for a Completable created from a CompletableOnSubscribe (app.dispatch.CallbackDispatcher). */
    @JvmStatic
    fun runCheck(checker: IPChecker, emitter: io.reactivex.rxjava3.core.CompletableEmitter) {
      try {
        checker.mAuthController.refreshAccessTokenForCurrentIpAddress()
        emitter.onComplete()
      } catch (ex: InterruptedException) {
        emitter.onError(ex)
      }
    }
  }

  /**
   * Kept as single instances so removeListener receives the same object that addListener did.
   */
  private val mNetworkChangeListener: NetworkManager.NetworkListener = NetworkChangeListener()

  private val mLoginListener: TokenListener = AccessTokenChangeListener()
}
