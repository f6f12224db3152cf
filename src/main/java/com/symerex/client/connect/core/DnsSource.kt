/*
 * Declares how a DNS source reports network state, emits its DnsResultValue as an Rx Single and
 * receives errors.
 */
package com.symerex.client.connect.core

import io.reactivex.rxjava3.core.Single

interface DnsSource {
    fun getNetworkState(): Unit

    fun getDnsResultSingle(): Single<DnsResultValue>

    fun onError(e: Throwable)
}
