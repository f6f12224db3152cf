/*
 * Keeps the recording rule for one series: the rerun flag, the post-roll duration, the channel
 * set, the all-channels flag and the keep limit. A rule starts from explicit values or from
 * defaults (no channels, keep limit -1). updateFromRecording then folds in SeriesRecording entries
 * for the same series, adding each entry's channel and overwriting the other fields with the
 * values from the latest call. Equality and hash cover every field, so two rules are equal only
 * when all their settings and channel sets match.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.rest.data.SeriesRecording

class SimplifiedSeriesRecording {

    val seriesId: String

    var allowRepeatRecording: Boolean = false

    var postRollDuration: Int = 0

    /**
     * The channels associated with this series recording.
     */
    val channelIds: MutableSet<String>

    var isSeriesAcrossAllChannels: Boolean = false

    var keepAtMost: Int = 0

    constructor(
        seriesId: String,
        allowRepeatRecording: Boolean,
        postRollDuration: Int,
        channelIds: Collection<String>,
        keepAtMost: Int,
        isSeriesAcrossAllChannels: Boolean
    ) {
        this.seriesId = seriesId
        this.allowRepeatRecording = allowRepeatRecording
        this.postRollDuration = postRollDuration
        this.keepAtMost = keepAtMost
        this.isSeriesAcrossAllChannels = isSeriesAcrossAllChannels
        // Copies the channels into its own HashSet, so later changes to the caller's collection do
        // not reach this rule and duplicate channels collapse.
        this.channelIds = HashSet()
        this.channelIds.clear()
        this.channelIds.addAll(channelIds)
    }

    constructor(seriesId: String) : this(
        seriesId,
        false,
        0,
        emptyList(),
        -1,
        false
    )

    fun updateFromRecording(recording: SeriesRecording) {
        // An entry for another series is rejected with IllegalArgumentException before any field
        // changes.
        if (seriesId != recording.series_id) {
            throw IllegalArgumentException("Series Recording does not have matching Series Id!")
        }

        channelIds.add(recording.channel_id)
        allowRepeatRecording = recording.allow_repeat_recording

        val duration = recording.post_roll_duration
        // A post-roll value that is not a plain integer becomes 0: for example, "30" gives 30 and
        // "30s" gives 0.
        postRollDuration = duration.toIntOrNull() ?: 0

        isSeriesAcrossAllChannels = recording.is_series_across_all_channels

        keepAtMost = recording.keep_at_most
    }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        if (o == null || javaClass != o.javaClass) return false
        val that = o as SimplifiedSeriesRecording?

        if (seriesId != that!!.seriesId) return false
        if (allowRepeatRecording != that!!.allowRepeatRecording) return false
        if (channelIds != that.channelIds) return false
        if (postRollDuration != that.postRollDuration) return false
        if (isSeriesAcrossAllChannels != that.isSeriesAcrossAllChannels) return false
        return keepAtMost == that.keepAtMost

    }

    override fun hashCode(): Int {
        var result = seriesId.hashCode()
        // 1231 and 1237 are the values that java.lang.Boolean.hashCode returns for true and false,
        // which keeps this hash consistent with equals.
        result = 31 * result + if (allowRepeatRecording) 1231 else 1237
        result = 31 * result + channelIds.hashCode()
        result = 31 * result + postRollDuration
        result = 31 * result + if (isSeriesAcrossAllChannels) 1231 else 1237
        result = 31 * result + keepAtMost
        return result
    }

    override fun toString(): String {
        return ("Recording Rule" + " [ seriesId=" + seriesId + " allowReruns=" + allowRepeatRecording
                + " postRoll=" + postRollDuration + " channelIds=" + channelIds + "]"
                + " isAcrossAllChannels=" + isSeriesAcrossAllChannels + " keepAtMost=" + keepAtMost)
    }

    /** The time the recording runs past the program's end (the same as [postRollDuration]). */
    val extensionSeconds: Int
        get() = postRollDuration

    /** True when reruns are left out (the opposite of [allowRepeatRecording]). */
    val newEpisodesOnly: Boolean
        get() = !allowRepeatRecording
}
