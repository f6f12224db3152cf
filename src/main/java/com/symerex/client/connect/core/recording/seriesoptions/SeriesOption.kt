package com.symerex.client.connect.core.recording.seriesoptions

/**
 * One "keep at most" choice of a series recording (client config
 * recordings_series_keep_all_supported_list): the [title] shown and the number of episodes kept
 * ([value]).
 */
data class SeriesOption(val title: String, val value: Int)
