/*
 * Shows the post-roll options as a full-screen dialog. PostRollOptionsView is built over the
 * caller's model, and each option change is passed to the caller's PostRollDurationUpdater. The
 * view's close request dismisses the dialog. The caller must set both lateinit fields before the
 * view is created.
 */
package com.symerex.client.connect.mobile.recordings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.symerex.client.connect.core.recording.PostRollDurationUpdater
import com.symerex.client.connect.core.recording.PostRollOptionsView
import com.symerex.client.connect.core.recording.PostRollSettingsModel
import app.ui.util.TrackedFragmentDialog
import app.guide.AppUtils

class ExtraTimeDialogFragment : TrackedFragmentDialog() {

    /**
     * model is read in onCreateView, but onPostRollSelected is read only when an option changes;
     * if either is still unset when it is read, UninitializedPropertyAccessException is thrown.
     */
    lateinit var model: PostRollSettingsModel
    lateinit var onPostRollSelected: PostRollDurationUpdater

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.extra_time_options, container, false) as ViewGroup

        PostRollOptionsView(root, object : PostRollOptionsView.PostRollOptionsListener {
            override fun onOptionChanged() {
                // The listener call carries no value, so the selection is read from the shared
                // model at that moment.
                onPostRollSelected.onSelected(model.selectedPostRoll)
            }

            override fun close() {
                dismiss()
            }
        }).bindModel(model)

        return root
    }

    override fun onResume() {
        super.onResume()
        AppUtils.logScreenView("Series Recording Actions/Extra Time")
    }
}
