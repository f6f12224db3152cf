package com.symerex.client.connect.core.recording

/**
 * The account's recording quota, from its usage summary: none allotted, a fixed number of hours,
 * or no limit.
 */
enum class QuotaType {
    ZERO,
    FIXED,
    UNLIMITED;

    /** The quota's place from none to no limit: a change to a higher rank is an upgrade (RecordingUsageObserver). */
    fun rank(): Int = ordinal
}
