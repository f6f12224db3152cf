package com.symerex.client.connect.core.recording

import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.rest.data.RecordingUsageSummary

/**
 * Observer to inspect and set the recording quota due to a recording usage update notification.
 */
class RecordingUsageObserver<T> : Consumer<RecordingUsageSummary> {

    /**
     * Copied onto every emitted change as its changed flag.
     */
    private val notifyUser: Boolean

    constructor(notifyUser: Boolean) {
        this.notifyUser = notifyUser
    }

    /**
     * Stores the new summary and quota type. A change is emitted only when the quota type differs
     * or, for FIXED quotas on both sides, the allotted time differs.
     */
    override fun accept(usageSummary: RecordingUsageSummary) {
        // True for the first usage update
        val applied = !RecordingManager.recordingsActive

        // Get the current usage before updating it
        val oldUsage = RecordingManager.recordingStorage.getUsageSummary()
        // This must come after oldUsage is read, or the old summary would already be overwritten.
        RecordingManager.recordingStorage.saveUsageSummary(usageSummary)
        RecordingManager.quotaType = RecordingManager.getQuotaType(usageSummary)

        // Get quota type before and after
        val oldQuotaType = RecordingManager.getQuotaType(oldUsage)
        val newQuotaType = RecordingManager.getQuotaType(usageSummary)

        val change: QuotaChange?
        if (newQuotaType !== oldQuotaType) {
            // If quota types are different, assume upgrade/downgrade type change
            if (newQuotaType.rank() > oldQuotaType.rank()) {
                change = QuotaChange(newQuotaType, oldQuotaType, QuotaChangeType.UPGRADE)
            } else {
                change = QuotaChange(newQuotaType, oldQuotaType, QuotaChangeType.DOWNGRADE)
            }
        }
        // If quota type is unchanged, check recording time (only for fixed quota types)
        else if (QuotaType.FIXED === newQuotaType && QuotaType.FIXED === oldQuotaType) {
            val newRecTime = usageSummary.time_alloted
            val oldRecTime = oldUsage.time_alloted

            if (newRecTime != oldRecTime) {
                // For example, time_alloted going from 600 to 900 is an upgrade, and from 900 to
                // 600 a downgrade.
                if (newRecTime > oldRecTime) {
                    change = QuotaChange(QuotaType.FIXED, oldQuotaType, QuotaChangeType.UPGRADE)
                } else {
                    change = QuotaChange(QuotaType.FIXED, oldQuotaType, QuotaChangeType.DOWNGRADE)
                }
            } else {
                change = null
            }
        } else {
            change = null
        }

        // Emit quota change event with metadata about change
        change?.let {
            it.changed = notifyUser
            it.applied = applied
            RecordingManager.recordingChanges.onNext(it)
        }

        // This is set after emitting, so applied is true only for the first summary received.
        if (!RecordingManager.recordingsActive) {
            RecordingManager.recordingsActive = true
        }
    }
}
