package com.symerex.client.connect.core.profile

import rx.functions.Action1

/**
 * Told whether a subscription refresh for the signed-in profile went through: true when it did,
 * false when it failed (the callback that VendingManager.startPeriodicRefresh takes).
 */
typealias ProfileListener = Action1<Boolean>
