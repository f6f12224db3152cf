package com.symerex.client.connect.core.datasources

import com.symerex.client.rest.data.ExtendedMetaData

/** Reads the backend's extended metadata (name/value pairs). */
object ExtendedMetadataUtils {

    /** The value of the first field named [name] (any case), or null when there is none. */
    @JvmStatic
    fun getValue(name: String, metadata: List<ExtendedMetaData>?): String? =
        metadata?.firstOrNull { name.equals(it.field_name, ignoreCase = true) }?.field_value
}
