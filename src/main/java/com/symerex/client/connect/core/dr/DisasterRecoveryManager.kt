package com.symerex.client.connect.core.dr

import com.hay.tv.platform.R
import com.symerex.client.connect.core.login.ProfileManager
import rx.subjects.PublishSubject
import alert.SimpleAlert
import rx.Subscription
import java.util.concurrent.TimeUnit

class DisasterRecoveryManager(val profileManager: ProfileManager) {

  var recoveryState = NORMAL
  var resetSubscription: Subscription? = null
  val stateSubject: PublishSubject<Int> = PublishSubject.create<Int>()

  val isRecovering: Boolean
    get() = recoveryState == DISASTER_RECOVERY

  init {

    reset()
  }

  fun reset() {
    recoveryState = NORMAL
    // Unsubscribing first keeps repeated resets from stacking subscriptions that would each show
    // their own dialog.
    resetSubscription?.unsubscribe()
    // States are ignored while profile selection is pending, repeats are dropped, and a state must
    // hold one second before any dialog shows.
    resetSubscription = stateSubject.filter { t -> !profileManager.isProfileSelectionNeeded }
      .distinctUntilChanged()
      .debounce(1, TimeUnit.SECONDS)
      .subscribe { state ->
        if (state == NORMAL && recoveryState == DISASTER_RECOVERY) {
          val builder = SimpleAlert.SimpleAlertBuilder()
          builder.messageId = R.string.primary_recovery_play
          builder.positiveButtonTextId = R.string.ok
          builder.cancelable = true
          builder.showAlert()
        } else if (state == DISASTER_RECOVERY) {
          val builder = SimpleAlert.SimpleAlertBuilder()
          builder.messageId = R.string.disaster_recovery_play
          builder.positiveButtonTextId = R.string.ok
          builder.cancelable = true
          builder.showAlert()
        }
        // Updated after the check so the return-to-primary dialog only shows when leaving
        // recovery.
        recoveryState = state
      }
  }

  companion object {
    private val NORMAL = 0
    private val DISASTER_RECOVERY = 1
  }

  /** True while the backend runs in disaster recovery: PlaybackGate then lets only channels and live programs play. */
  fun isRestricted(): Boolean = isRecovering

  /** The same state, as the player screen reads it before opening the controls (start-over is limited). */
  val isEnabled: Boolean
    get() = isRecovering

  /** The same state, as the recording actions read it (ClientUtils.hasActiveSession): no recording changes while recovering. */
  fun hasActiveSession(): Boolean = isRecovering
}
