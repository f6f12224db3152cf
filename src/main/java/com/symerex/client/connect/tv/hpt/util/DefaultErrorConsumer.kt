/*
 * Sends a stream error to a CTAButtonHandler's subscriptionErrorHandler together with a fixed view
 * model. Both fields are typed Any and are cast only inside accept, so the two-argument
 * constructor supplies the types that accept expects.
 */
package com.symerex.client.connect.tv.hpt.util

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import reactive.Consumer2
import app.epg.TaskHandler

class DefaultErrorConsumer : Consumer2<Throwable> {
    private val dependencyProvider: Any
    private val viewModel: Any

    constructor(dependencyProvider: CTAButtonHandler, viewModel: CtaUiModel) {
        this.dependencyProvider = dependencyProvider
        this.viewModel = viewModel
    }

    constructor() {
        dependencyProvider = AppManager.getDependencyProvider()
        viewModel = TaskHandler(10)
    }

    override fun accept(throwable: Throwable) {
        ((dependencyProvider as CTAButtonHandler).subscriptionErrorHandler(throwable, viewModel as CtaUiModel))
    }
}
