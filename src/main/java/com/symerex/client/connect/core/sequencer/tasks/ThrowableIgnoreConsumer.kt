/*
 * Throwable consumer whose accept ignores every error passed to it.
 */
package com.symerex.client.connect.core.sequencer.tasks

object ThrowableIgnoreConsumer : io.reactivex.rxjava3.functions.Consumer<Throwable> {

    override fun accept(throwable: Throwable) { // no-op
    }
}
