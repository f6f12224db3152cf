package com.symerex.client.connect.core.recording

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOption
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingRequest
import com.symerex.client.connect.core.util.ClientUtils

/**
 * The views and data of the "keep at most" screen of a series recording (TV): one button per
 * option of the client config (recordings_series_keep_all_supported_list) in [holder]'s
 * container, and a close button that runs [action].
 */
class KeepAtMostPresenter(
    view: ViewGroup,
    @JvmField val action: Runnable
) {
    /** The choice being edited; set by the screen before it builds the buttons. */
    lateinit var model: SeriesRecordingRequest
    val holder = KeepAtMostViewHolder(view)
    val context: Context = view.context
    /** The choices offered, in the order of the client config. */
    val options: List<SeriesOption> = ClientUtils.seriesKeepAllOptions

    class KeepAtMostViewHolder(view: ViewGroup) {
        val container: LinearLayout = view.findViewById(R.id.keep_at_most_container)
        val closeButton: View = view.findViewById(R.id.keep_at_most_close)
    }
}
