package com.symerex.client.connect.mobile

import androidx.fragment.app.Fragment

/**
 * The debug screen's fragment: while it is the last fragment of a DebuggableScreen,
 * MobileAppManager.isDebuggable() answers true.
 */
open class DebugFragment : Fragment()
