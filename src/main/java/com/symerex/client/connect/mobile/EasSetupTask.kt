package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import com.symerex.client.connect.mobile.eas.MobileEASController

/**
 * Task to setup EAS controller.
 */
class EasSetupTask : AppManagerTasks.Task() {
  override fun execute() {
    if (!AppManager.isFireTV()) {
      val controller = MobileEASController()
      // Starting the controller waits for the next resumed activity (the lifecycle's pending
      // tasks); on Fire TV no controller is created.
      AppManager.appLifecycle!!.onResumeTaskHandler.tasks.add { controller.startEas() }
    }
  }
}
