package com.symerex.client.connect.core

import com.symerex.client.connect.core.util.ClientUtils

/**
 * What dismissing an alert does. Kind 5 (a data error that the start-up cannot go on without) closes
 * the app, as the error alerts that stop the app do.
 */
class DialogAction(val kind: Int) : Runnable {

    override fun run() {
        if (kind == 5) {
            ClientUtils.sendCloseAppBroadcast()
        }
    }
}
