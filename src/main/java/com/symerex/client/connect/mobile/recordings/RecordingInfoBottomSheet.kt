package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.mobile.R

/**
 * The info sheet of a recording on the phone's movie recording details (its info button): the
 * recording's name, when it aired and its description. A recording that is no longer known shows
 * an empty sheet.
 */
class RecordingInfoBottomSheet : BottomSheetDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.recording_info_sheet, container, false)
        val refId = arguments?.getString(REF_ID)
        val recording = if (refId != null) RecordingUtils.getRecording(refId) else null
        if (recording != null) {
            view.findViewById<TextView>(R.id.recording_info_title).text = recording.name
            view.findViewById<TextView>(R.id.recording_info_time).text =
                TimeFormatter.formatRange(recording.start_time * 1000, recording.end_time * 1000)
            view.findViewById<TextView>(R.id.recording_info_description).text = recording.description
        }
        return view
    }

    companion object {
        const val REF_ID = "ref_id"

        /** A sheet for the recording [refId] (null shows an empty sheet). */
        @JvmStatic
        fun newInstance(refId: String?): RecordingInfoBottomSheet = RecordingInfoBottomSheet().apply {
            arguments = Bundle().apply { putString(REF_ID, refId) }
        }
    }
}
