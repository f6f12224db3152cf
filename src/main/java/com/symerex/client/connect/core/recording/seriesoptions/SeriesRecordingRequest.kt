package com.symerex.client.connect.core.recording.seriesoptions

/**
 * The "keep at most" choice of a series recording while its picker is open: [value] is the count
 * the options held when the picker opened (the one it highlights and focuses), [originalValue]
 * the saved series recording's count (-1 when nothing is saved yet), and [selectedValue] the
 * count picked so far (starts at [value]).
 */
class SeriesRecordingRequest(val value: Int, val originalValue: Int) {

    var selectedValue: Int = value
}
