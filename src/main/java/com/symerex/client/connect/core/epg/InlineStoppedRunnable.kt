package com.symerex.client.connect.core.epg

import tv.inline.CymeVanView

/** Posted when the inline info view is detached: the focus goes back to the focused program. */
class InlineStoppedRunnable(private val contentView: EpgContentView, private val view: CymeVanView) : Runnable {
    override fun run() {
        if (!view.isVisible()) {
            contentView.forceFocus = true
            contentView.restoreFocus()
        }
    }
}
