/*
 * Builds a BottomSheetDialog whose content is a CoordinatorLayout, either holding a FrameLayout
 * with id scrollBottomSheet and a BottomSheetBehavior or holding nothing. It installs
 * BottomSheetShowListener and shows the dialog. The test expects the behavior to end expanded, and
 * the dialog without a sheet to show normally.
 */
package com.symerex.client.connect.mobile.recordings

import android.app.Application
import android.view.ContextThemeWrapper
import android.widget.FrameLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.symerex.client.connect.mobile.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The recording actions sheet opens fully expanded when its layout holds the scrolling sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BottomSheetShowListenerTest {

    private fun dialog(withSheet: Boolean): Pair<BottomSheetDialog, BottomSheetBehavior<FrameLayout>?> {
        // BottomSheetDialog reads Material attributes, so the context is wrapped in a Material
        // Components theme.
        val context = ContextThemeWrapper(
            RuntimeEnvironment.getApplication(),
            com.google.android.material.R.style.Theme_MaterialComponents_Light
        )
        val dialog = BottomSheetDialog(context)
        val root = CoordinatorLayout(context)
        var behavior: BottomSheetBehavior<FrameLayout>? = null
        if (withSheet) {
            val sheet = FrameLayout(context)
            // Only this dialog has a view with this id; the second dialog has none.
            sheet.id = R.id.scrollBottomSheet
            behavior = BottomSheetBehavior<FrameLayout>()
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT. The behavior goes on the layout params
            // so the CoordinatorLayout drives the sheet and the test keeps a handle on its state.
            root.addView(sheet, CoordinatorLayout.LayoutParams(-1, -2).apply { this.behavior = behavior })
        }
        dialog.setContentView(root)
        // The listener is set before show, so it runs on the first show.
        dialog.setOnShowListener(BottomSheetShowListener())
        // The behavior is null when withSheet is false.
        return dialog to behavior
    }

    @Test
    fun sheetIsExpandedOnShowAndAbsentSheetIsLeftAlone() {
        val (withSheet, behavior) = dialog(true)
        withSheet.show()
        // Idling runs any work the show posted before the state is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, behavior!!.state)

        val (plain, _) = dialog(false)
        plain.show()
        shadowOf(Looper.getMainLooper()).idle()
        // Without a sheet, the only requirement is that showing completes and the dialog stays up.
        assertTrue(plain.isShowing)
    }
}
