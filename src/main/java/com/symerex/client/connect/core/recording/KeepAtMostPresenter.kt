package com.symerex.client.connect.core.recording

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentManager
import app.recording.series.SeriesKeepAtMostFragment
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOption
import com.symerex.client.connect.core.recording.seriesoptions.SeriesRecordingRequest
import com.symerex.client.connect.core.util.ClientUtils

/**
 * The TV's series "keep at most" picker over its dialog's view: the choices the client config
 * offers (recordings_series_keep_all_supported_list), the request being edited ([model]), the
 * row the choice buttons go into and the close button ([holder]), and [action], what closing
 * the picker does (the close button runs it).
 */
class KeepAtMostPresenter(val view: ViewGroup, close: () -> Unit) {

    val action: Runnable = Runnable { close() }

    lateinit var model: SeriesRecordingRequest

    val holder = Holder(view)

    val context: Context
        get() = view.context

    /** One choice per configured count, in the config's order. */
    val options: List<SeriesOption> = ClientUtils.seriesKeepAllOptions

    /** The dialog this picker's view belongs to. */
    val dialog: SeriesKeepAtMostFragment
        get() = FragmentManager.findFragment(view)

    class Holder(view: View) {
        val container: ViewGroup = view.findViewById(R.id.keep_at_most_options)
        val closeButton: View = view.findViewById(R.id.keep_at_most_close)
    }
}
