/*
 * Describes a switch between two quota types, plus mutable changed and applied flags.
 */
package com.symerex.client.connect.core.recording

data class QuotaChange(
    val newQuotaType: QuotaType,
    val previousQuotaType: QuotaType,
    val quotaChangeType: QuotaChangeType
) {
    var changed = false
    var applied = false
}
