package com.symerex.client.connect.core.ott

import com.symerex.client.rest.data.OttApp

/** Orders OTT apps as the provider list places them (display order), then by name. */
class ProviderComparator : Comparator<OttApp> {
    override fun compare(first: OttApp, second: OttApp): Int {
        val byOrder = first.displayOrder.compareTo(second.displayOrder)
        return if (byOrder != 0) byOrder else (first.name ?: "").compareTo(second.name ?: "", ignoreCase = true)
    }
}
