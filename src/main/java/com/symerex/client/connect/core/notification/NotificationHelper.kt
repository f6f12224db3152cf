/*
 * Tracks whether eligible status bar notifications include any the user has not seen, and
 * publishes changes of that state. checkNotifications filters with CloseableUtils.isEligible,
 * compares post times with lastSeenTimestamp and calls setState, which emits only when the state
 * changes.
 */
package com.symerex.client.connect.core.notification

import android.service.notification.StatusBarNotification
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.AppPreferences as SharedPrefsManager
import helpers.CloseableUtils
import rx.subjects.PublishSubject

class NotificationHelper(private val preferences: SharedPrefsManager) {

  enum class NotificationState {
    NONE, UNSEEN, SEEN
  }

  /**
   * Read from preferences once, at construction; with the default 0, any eligible notification
   * counts as unseen.
   */
  var lastSeenTimestamp: Long = preferences.sharedPreferences.getLong(
    "last_seen_notification_timestamp", 0)

  private var state = NotificationState.NONE

  /**
   * A PublishSubject replays nothing, so subscribers get only the changes made after they
   * subscribe.
   */
  val stateSubject: PublishSubject<NotificationState> = PublishSubject.create()

  fun checkNotifications(barNotifications: Array<StatusBarNotification>) {
    val notifications: MutableList<StatusBarNotification> = ArrayList()

    //keep only eligible notifs
    for (notif in barNotifications) {
      if (CloseableUtils.isEligible(notif)) {
        notifications.add(notif)
      }
    }

    //No notifs
    if (notifications.isEmpty()) {
      AppLogger.instance().log("NotificationHelper", "No *Filtered* Active Notifications.")
      setState(NotificationState.NONE)
      return
    }

    //notifs posted after the last seen timestamp
    val newNotifications: MutableList<StatusBarNotification> = ArrayList()
    for (notif in notifications) {
      // Strictly later: with timestamp 1000, a post at 1000 counts as seen and one at 1001 as
      // unseen.
      if (notif.postTime > lastSeenTimestamp) {
        newNotifications.add(notif)
      }
    }
    if (!newNotifications.isEmpty()) {
      setState(NotificationState.UNSEEN)
    } else setState(NotificationState.SEEN)
  }

  fun setState(newState: NotificationState) {
    // A repeated state is neither logged nor emitted.
    if (state != newState) {
      state = newState
      AppLogger.instance().log("NotificationHelper", "Notification State: " + newState.name)
      stateSubject.onNext(newState)
    }
  }
}
