package com.symerex.client.connect.core.sequencer.tasks

/**
 * Consumer for Unit results that ignores the value.
 */
object CompletableResultConsumer : D9.g_2<Unit> {

    override fun accept(value: Unit) { // no-op
    }
}
