/*
 * Provides a DnsSource that ignores network state and errors and always emits a result with both
 * DNS flags off.
 */
package com.symerex.client.connect.core

import io.reactivex.rxjava3.core.Single as DmaSingles
class DefaultDnsSource : DnsSource {
    override fun getNetworkState(): Unit = Unit

    override fun getDnsResultSingle(): DmaSingles<DnsResultValue> =
        DmaSingles.just(DnsResultValue())

    override fun onError(e: Throwable) = Unit
}
