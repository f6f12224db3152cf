package com.symerex.client.connect.core

import lang.UnitValue

/**
 * Supplies network state and DNS settings, and takes back any errors.
 */
interface DnsSource {
    fun getNetworkState(): UnitValue

    fun getDnsResultSingle(): io.reactivex.rxjava3.internal.operators.single.k_2

    fun onError(e: Throwable)
}
