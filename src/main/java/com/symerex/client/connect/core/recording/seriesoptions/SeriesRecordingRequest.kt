package com.symerex.client.connect.core.recording.seriesoptions

/**
 * The "keep at most" choice edited on the keep-at-most screen: [value] is the number of episodes
 * to keep as now chosen (the option shown selected), [originalValue] the one the series recording
 * was saved with (-1 when it has none yet).
 */
class SeriesRecordingRequest(var value: Int, val originalValue: Int)
