package com.symerex.client.connect.mobile

import com.symerex.client.connect.core.AppManagerTasks

/**
 * The phone's own steps before its services start: the mobile service implementation and the
 * EULA state machine that the first screens use.
 */
class MobilePreInitTask : AppManagerTasks.TaskSequence(listOf(ServiceInitTask(), IdleShowStateTask()))
