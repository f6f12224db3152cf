package com.symerex.client.connect.core.rest.retry

import com.symerex.client.connect.core.util.RetryPolicy

/**
 * One entry of the retry table ([RetryPolicyRegistry]): the call whose path ends with [key], the
 * stage it belongs to ([category]: launch_sequence, account, epg_data, authentication, polling)
 * and the [policy] that applies to it.
 */
data class SeriesCallback(val key: String, val category: String, val policy: RetryPolicy)
