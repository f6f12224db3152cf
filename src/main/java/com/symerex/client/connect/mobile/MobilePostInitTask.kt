package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks

/**
 * The phone's steps once its services run: the emergency alert controller and the Firebase token
 * in the log.
 */
class MobilePostInitTask : AppManagerTasks.TaskSequence(listOf(EasSetupTask(), FirebaseTokenLogTask()))
