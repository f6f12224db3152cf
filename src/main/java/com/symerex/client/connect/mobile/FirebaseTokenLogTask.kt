package com.symerex.client.connect.mobile

import com.google.firebase.FirebaseApp
import com.google.firebase.iid.FirebaseInstanceId
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.core.log.AppLogger

/**
 * Task to fetch/log Firebase registration token.
 */
class FirebaseTokenLogTask : AppManagerTasks.Task() {
  override fun execute() {
    // Only log the token when a FirebaseApp has been initialized.
    val context = AppManager.getAppContext()
    // FirebaseInstanceId.getInstance() needs a default FirebaseApp, so without one the token is
    // neither fetched nor logged.
    if (FirebaseApp.getApps(context!!).isNotEmpty()) {
      AppLogger.getInstance().log(
        "AppManager",
        "Firebase device registration token: ${FirebaseInstanceId.getInstance().token}"
      )
    }
  }
}
