package com.symerex.client.connect.core.recording

/**
 * The direction of a quota change: to a higher quota type (or more fixed time) or to a lower one.
 */
enum class QuotaChangeType {
    UPGRADE,
    DOWNGRADE
}
