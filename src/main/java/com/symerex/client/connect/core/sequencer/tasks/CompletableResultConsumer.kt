/*
 * Consumer for Unit values whose accept ignores every value passed to it.
 */
package com.symerex.client.connect.core.sequencer.tasks

object CompletableResultConsumer : io.reactivex.rxjava3.functions.Consumer<Unit> {

    override fun accept(value: Unit) { // no-op
    }
}
