package com.symerex.client.connect.core

import alert.AlertDialogBase

/**
 * A screen that CoreActivityDelegate serves: it is handed the alerts queued for the current
 * screen and the refresh actions broadcast to the app.
 */
interface CoreActivityHost {

    fun onAlert(alert: AlertDialogBase)

    fun onRefreshAction(action: String?)
}
