package com.symerex.client.connect.core.epg

/** Posted when the inline info view is attached: its render time ends here. */
class InlineReadyRunnable(private val contentView: EpgContentView) : Runnable {
    override fun run() {
        contentView.inlineRenderRequest.markEnd()
    }
}
