package com.symerex.client.connect.core.recording.seriesoptions

import app.epg.ProfileDataStore
import com.symerex.client.connect.core.recording.SimplifiedSeriesRecording
import com.symerex.client.rest.data.ChannelData

/**
 * Sanitized copy of recording options with individual properties available to adjust before saving.
 */
class SeriesRecordingOptions(seriesId: String, availableChannels: Collection<ChannelData>, val originalOptions: SimplifiedSeriesRecording?) {

    // Series options to be still adjusted without leaking original options
    val options: SimplifiedSeriesRecording

    var channelSelection: ProfileDataStore

    init {
        // Only the listed properties are copied onto the new object. Any other property keeps its
        // constructor default.
        options = originalOptions?.let {
            // Re-create sanitized object by copying known properties
            SimplifiedSeriesRecording(it.seriesId).apply {
                allowRepeatRecording = it.allowRepeatRecording
                this.channelIds.addAll(it.channelIds)
                postRollDuration = it.postRollDuration
                isSeriesAcrossAllChannels = it.isSeriesAcrossAllChannels
                keepAtMost = it.keepAtMost
            }
        } ?:
            // If no existing options, fill some reasonable defaults
            SimplifiedSeriesRecording(seriesId, false, 0, availableChannels.map { it.id }, -1, false)

        // The selection starts from options.channelIds. Without original options, every available
        // channel starts selected.
        channelSelection = ProfileDataStore(availableChannels, options.channelIds)
    }

    fun getSelectedChannelNamesCsv(): String = channelSelection.getSelectedChannels().joinToString(", ") { it.name }

    /**
     * Only keepAtMost is compared, so channel edits are not counted. New options with no original
     * never report changes.
     */
    fun hasChanges(): Boolean = originalOptions != null && options.keepAtMost != originalOptions.keepAtMost

    /** The rule saved before this edit, null for a new series rule (the same as [originalOptions]). */
    val savedRule: SimplifiedSeriesRecording?
        get() = originalOptions

    /** The rule being edited (the same as [options]). */
    val rule: SimplifiedSeriesRecording
        get() = options

    /** True when the rule keeps at most a number of episodes (keepAtMost -1 keeps all). */
    fun isKeepLimited(): Boolean = options.keepAtMost > 0

    /** The selected channels' names, comma separated (the same as [getSelectedChannelNamesCsv]). */
    fun channelList(): String = getSelectedChannelNamesCsv()

    /** The channels switch of the rule: on, it records the series on every channel ([SimplifiedSeriesRecording.isSeriesAcrossAllChannels]). */
    val setting: ChannelsSetting
        get() = ChannelsSetting(options)

    /** The channels button of the series options flips it (ClickActionListener kind 6, its only user). */
    class ChannelsSetting(private val rule: SimplifiedSeriesRecording) {
        var enabled: Boolean
            get() = rule.isSeriesAcrossAllChannels
            set(value) {
                rule.isSeriesAcrossAllChannels = value
            }
    }
}
