package com.symerex.client.connect.core.sequencer.tasks

/**
 * Consumer that drops the throwable without logging it.
 */
object ThrowableIgnoreConsumer : D9.g_2<Throwable> {

    override fun accept(throwable: Throwable) { // no-op
    }
}
