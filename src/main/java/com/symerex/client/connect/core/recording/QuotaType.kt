package com.symerex.client.connect.core.recording

/**
 * The account's recording quota, from its usage summary: none allotted, a fixed number of hours,
 * or no limit.
 */
enum class QuotaType {
    ZERO,
    FIXED,
    UNLIMITED
}
