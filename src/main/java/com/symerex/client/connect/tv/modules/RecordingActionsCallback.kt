/*
 * Tracks a "recently-recorded" analytics event on every call, ignoring the passed value.
 */
package com.symerex.client.connect.tv.modules

internal class RecordingActionsCallback(private val viewModel: ModuleBaseViewModel) : (Any?) -> Unit {
    override fun invoke(value: Any?) {
        viewModel.analytics.track("recently-recorded")
    }
}
