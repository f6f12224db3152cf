/*
 * Builds the blackout schedule for one channel and program window from range policies.
 * setBlackoutPolicies keeps the policies for this device and maps each target to a Primary,
 * Alternate or SlateImage entry. It then trims the entries so that none overlap, with earlier
 * policies in input order winning. Finally it drops entries that barely reach into the program and
 * sorts the rest by start. Each call replaces blackoutEvents completely.
 */
package com.symerex.client.connect.core.media.blackout

import app.blackout.TimeRange
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.StringUtils
import com.symerex.platform.core.dto.RangeBlackoutPolicy

class BlackoutTimeline(
    private val deviceType: String,
    val channelId: String,
    val primaryMediaId: String,
    val startTime: Long,
    val endTime: Long,
    clientConfig: ClientConfig
) {

    var program: ProgramData? = null
    /**
     * Seconds. An entry that starts before startTime must reach at least this far past it; for
     * example, with 60 and startTime 1000, the range 900–1030 is dropped.
     */
    private val minProgramOverlapSec = clientConfig.getLong("blackout_policy_min_program_overlap_sec")

    // In seconds since epoch, and sorted chronologically.
    var blackoutEvents: List<BlackoutEntry> = listOf()
    var cursor: Long = -1L

    /**
     * Compares starts only; sortedWith is stable, so equal starts keep their acceptance order.
     */
    private class StartTimeComparator : Comparator<BlackoutEntry> {
        override fun compare(lhs: BlackoutEntry, rhs: BlackoutEntry): Int {
            return lhs.timeRange.startTime.compareTo(rhs.timeRange.startTime)
        }
    }

    fun hasNonMediaBlackouts(): Boolean {
        // True when any entry is an Alternate or a SlateImage.
        return blackoutEvents.any { it !is BlackoutEntry.Primary }
    }

    /**
     * Copies the entry's kind and payload with a new range; used to queue the split-off tail of a
     * range.
     */
    private fun withRange(entry: BlackoutEntry, range: TimeRange): BlackoutEntry = when (entry) {
        is BlackoutEntry.Primary -> BlackoutEntry.Primary(entry.mediaId, range)
        is BlackoutEntry.Alternate -> BlackoutEntry.Alternate(entry.mediaId, range)
        is BlackoutEntry.SlateImage -> BlackoutEntry.SlateImage(entry.imageUrl, range)
    }

    fun setBlackoutPolicies(rangePolicies: List<RangeBlackoutPolicy>) {
        AppLogger.getInstance().debug(
            "BlackoutTimeline", "setRangeBlackoutPolicies() - ${rangePolicies.size} policies: ${
                rangePolicies.joinToString(
                    separator = "\n"
                ) { it.toString() }
            }"
        )

        // Keep policies without device types or those targeting this device type.
        val policies = rangePolicies.filter {
            val deviceTypes = it.deviceTypes
            StringUtils.isEmpty(deviceTypes) || deviceTypes.contains(deviceType)
        }

        val blackoutSlots: List<BlackoutEntry> = policies.map {
            // Milliseconds become seconds; a missing date turns into -1 below.
            val start = it.startDate?.time?.div(1000L)
            val end = it.endDate?.time?.div(1000L)
            val target: String? = it.actions?.target

            val range = TimeRange(start ?: -1L, end ?: -1L)
            // A null, empty or primary target plays the primary media. The SCTE-224 blackout
            // action gives a slate with no image URL, an http-prefixed target gives a slate with
            // that image, and any other target is an alternate media id.
            if (target == null || target.isEmpty() || target == primaryMediaId) {
                BlackoutEntry.Primary(primaryMediaId, range)
            } else if (target == "urn:scte:224:action:blackout") {
                BlackoutEntry.SlateImage("", range)
            } else {
                if (target.startsWith("http")) {
                    BlackoutEntry.SlateImage(target, range)
                } else if (target.isNotEmpty()) {
                    BlackoutEntry.Alternate(target, range)
                } else {
                    BlackoutEntry.Primary(primaryMediaId, range)
                }
            }
        }

        // Trim each range against the already accepted ranges and drop those that end up empty.
        val validated = mutableListOf<BlackoutEntry>()
        val ranges = mutableListOf<TimeRange>()
        val slots = blackoutSlots.toMutableList()
        var index = 0
        while (index < slots.size) {
            val blackout = slots[index++]
            // An entry without a start time is skipped entirely.
            if (blackout.timeRange.startTime < 0) {
                continue
            }
            // A missing end, or one at or before the start, runs to the timeline endTime; for
            // example 100–100 becomes 100–endTime.
            var range: TimeRange = if (blackout.timeRange.endTime >= 0) {
                if (blackout.timeRange.endTime <= blackout.timeRange.startTime) {
                    TimeRange(blackout.timeRange.startTime, endTime)
                } else {
                    blackout.timeRange
                }
            } else {
                TimeRange(blackout.timeRange.startTime, endTime)
            }
            // Ranges are checked in acceptance order, and each check may narrow range further.
            for (existingRange in ranges) {
                // check if current range overlaps with existing range.
                if (range.startTime < existingRange.endTime && existingRange.startTime < range.endTime) {
                    // When an accepted range lies strictly inside the current one, the tail after
                    // it is inserted as the next slot, so it is trimmed in turn while this pass
                    // keeps the head. For example, 0–100 against 40–60 queues 60–100 and keeps
                    // 0–40.
                    if (range.startTime < existingRange.startTime && existingRange.endTime < range.endTime) {
                        slots.add(index, withRange(blackout, TimeRange(existingRange.endTime, range.endTime)))
                    }
                    // If the accepted range starts at or before this one, the start moves to its
                    // end: 50–80 against 40–60 becomes 60–80. Otherwise the range is cut at the
                    // accepted start: 10–50 against 30–70 becomes 10–30.
                    val start = if (existingRange.startTime <= range.startTime) {
                        existingRange.endTime
                    } else {
                        range.startTime
                    }
                    // A fully covered range ends up with start >= end; for example 50–80 against
                    // 40–90 gives start 90 and end 40, and is then cleared.
                    val end = if (existingRange.endTime < range.endTime && existingRange.startTime <= range.startTime) {
                        range.endTime
                    } else {
                        existingRange.startTime
                    }
                    // -1..-1 marks the range as empty, so it fails the final check.
                    range = if (start < end) TimeRange(start, end) else TimeRange(-1, -1)
                }
            }
            // Only non-empty, non-negative ranges are kept, and each one is recorded so that later
            // slots are trimmed against it.
            if (0 <= range.startTime && range.startTime < range.endTime) {
                val trimmedBlackout = when (blackout) {
                    is BlackoutEntry.Primary -> BlackoutEntry.Primary(blackout.mediaId, range)
                    is BlackoutEntry.Alternate -> BlackoutEntry.Alternate(blackout.mediaId, range)
                    is BlackoutEntry.SlateImage -> BlackoutEntry.SlateImage(
                        blackout.imageUrl,
                        range
                    )
                }
                validated.add(trimmedBlackout)
                ranges.add(range)
            }
        }

        // Drop blackouts that start before the program and overlap it by less than the minimum.
        blackoutEvents = validated
            .filterNot { it.timeRange.startTime < startTime && (it.timeRange.endTime - startTime) < minProgramOverlapSec }
            .sortedWith(
                StartTimeComparator()
            )
    }
}
