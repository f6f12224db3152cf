package com.symerex.client.connect.tv.hpt.model

/**
 * Whether an ad refresh is running: Kotlin callers read and write [state], Java callers
 * (HomeDataConsumer) the field [refreshState]; both are one value.
 */
class AdRefreshStateHolder {
    @JvmField
    var refreshState = AdDataModel.ADRefreshState.IDLE

    var state: AdDataModel.ADRefreshState
        get() = refreshState
        set(value) {
            refreshState = value
        }
}
