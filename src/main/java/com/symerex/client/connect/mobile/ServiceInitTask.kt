package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.AppManagerTasks
import mobileservices.MobileServiceImpl
import services.ServiceRegistry

/**
 * Installs the mobile service implementation unless running on Fire TV.
 */
class ServiceInitTask : AppManagerTasks.Task() {

  override fun execute() {
    if (!AppManager.isFireTV()) {
      // On Fire TV this task leaves whatever ServiceRegistry.implementation already holds.
      ServiceRegistry.implementation = MobileServiceImpl()
    }
  }

}
