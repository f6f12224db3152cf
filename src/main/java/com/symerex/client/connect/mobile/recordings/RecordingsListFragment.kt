package com.symerex.client.connect.mobile.recordings

import androidx.fragment.app.Fragment

/**
 * The phone's manage-recordings list, shown in its own activity. Its close button (alert.ClickDispatcher
 * kind 11) finishes that activity.
 */
class RecordingsListFragment : Fragment()
