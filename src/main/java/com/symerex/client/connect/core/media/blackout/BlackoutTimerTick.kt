/*
 * Ignores the tick value and returns fetchBlackoutPolicy's result.
 */
package com.symerex.client.connect.core.media.blackout

internal class BlackoutTimerTick(private val controller: BlackoutController) : (Long) -> Any {

    override fun invoke(it: Long): Any = controller.fetchBlackoutPolicy()
}
