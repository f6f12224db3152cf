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
      // The controller starts its alerts when the app comes to the foreground with a profile chosen (or once one
      // is: alert.LifecycleListener kind 1); on Fire TV no controller is created.
      AppManager.appLifecycle!!.addListener(alert.LifecycleListener(controller, 1))
    }
  }
}
