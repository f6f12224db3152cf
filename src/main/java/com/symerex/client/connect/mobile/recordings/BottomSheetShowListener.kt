/*
 * When a bottom sheet dialog is shown, finds its view with id scrollBottomSheet and switches that
 * sheet's behavior straight to fully expanded.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.DialogInterface
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.symerex.client.connect.mobile.R

class BottomSheetShowListener : DialogInterface.OnShowListener {
    override fun onShow(dialogInterface: DialogInterface) {
        // The cast requires this listener to be set on a BottomSheetDialog; any other dialog type
        // throws here.
        val rootView = (dialogInterface as BottomSheetDialog).findViewById<View>(R.id.scrollBottomSheet)
        // If the layout has no such view, the sheet keeps its default state.
        if (rootView != null) {
            BottomSheetBehavior.from(rootView).setState(BottomSheetBehavior.STATE_EXPANDED)
        }
    }
}
