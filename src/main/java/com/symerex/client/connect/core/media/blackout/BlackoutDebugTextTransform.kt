/*
 * Renders a BlackoutEntry as debug text by returning its toString result.
 */
package com.symerex.client.connect.core.media.blackout

internal class BlackoutDebugTextTransform : (BlackoutEntry) -> String {
    override fun invoke(entry: BlackoutEntry): String {
        return entry.toString()
    }
}
