package com.symerex.client.connect.core.media.blackout

/**
 * Allow other states than ERROR (this filter removes ERROR)
 */
internal class BlackoutErrorFilter : (Blackout) -> Boolean {
    /**
     * False only for ERROR, so policy application never receives an ERROR state.
     */
    override fun invoke(blackout: Blackout): Boolean {
        return blackout.type != Blackout.Type.ERROR
    }

    companion object {
        val INSTANCE = BlackoutErrorFilter()
    }
}
