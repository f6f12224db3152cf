/*
 * Sends every value it receives, cast to Throwable, to the handler's subscriptionErrorHandler
 * together with the fixed view model.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import reactive.Consumer2

class SubscriptionErrorConsumer<T>(private val handler: CTAButtonHandler,
                                   private val viewModel: CtaUiModel,) : Consumer2<T> {
    override fun accept(t: T) {
        // Throws ClassCastException if the value is not a Throwable.
        handler.subscriptionErrorHandler(t as Throwable,viewModel)
    }
}
