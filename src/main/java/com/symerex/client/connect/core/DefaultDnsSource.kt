package com.symerex.client.connect.core

import lang.UnitValue
import io.reactivex.rxjava3.core.Single as DmaSingles
/**
 * Fixed source with a constant state and both DNS flags false. Errors are dropped.
 */
class DefaultDnsSource : DnsSource {
    override fun getNetworkState(): UnitValue = UnitValue.INSTANCE

    override fun getDnsResultSingle(): io.reactivex.rxjava3.internal.operators.single.k_2 =
        DmaSingles.just(DnsResultValue())

    override fun onError(e: Throwable) = Unit
}
