package com.symerex.client.connect.tv.deeplink

import android.content.DialogInterface
import com.symerex.client.connect.core.log.AppLogger

/** The button of the dialog that tells a playback deep link failed: logs and closes the dialog. */
class DeeplinkErrorDialogListener(private val handler: TVDeeplinkActionHandler) : DialogInterface.OnClickListener {

    /** The same listener, as app.di.ActionDispatcher's kind 18 creates it (the kind tells nothing more). */
    constructor(handler: TVDeeplinkActionHandler, kind: Int) : this(handler)

    override fun onClick(dialog: DialogInterface, which: Int) {
        AppLogger.getInstance().debug("DeeplinkErrorDialog", "closed by $handler")
        dialog.dismiss()
    }
}
