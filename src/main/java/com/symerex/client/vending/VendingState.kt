/*
 * Holds mutable vending flags: the refresh state starts as NEEDS_REFRESH, and the anonymous and
 * sync flags start false.
 */
package com.symerex.client.vending

class VendingState {
    enum class RefreshState {
        NEEDS_REFRESH, REFRESHING, UPDATED
    }

    @JvmField
    var refreshState: RefreshState = RefreshState.NEEDS_REFRESH
    var anonymous = false
    var needsSync = false
}
