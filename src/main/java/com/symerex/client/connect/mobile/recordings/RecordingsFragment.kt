package com.symerex.client.connect.mobile.recordings

import androidx.fragment.app.Fragment

/**
 * A phone screen about one recording, known by its reference id. Its open-recording link
 * (app.alerts.ViewClickHandler kind 10) closes the hosting activity and opens the recording's
 * deep link (DeepLinkBuilder.buildTypedLink(refId, "recording", null)).
 */
class RecordingsFragment : Fragment() {
    /** The reference id of the recording the screen is about. */
    var refId: String? = null
}
