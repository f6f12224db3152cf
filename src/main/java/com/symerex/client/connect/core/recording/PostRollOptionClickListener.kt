/*
 * Handles a tap on one post-roll option button of a PostRollOptionsView, which it finds by the
 * button's index in the view's optionValues.
 */
package com.symerex.client.connect.core.recording

import android.view.View

class PostRollOptionClickListener(
    private val optionsView: PostRollOptionsView,
    private val option: Int
) :
    View.OnClickListener {
    override fun onClick(v: View) {
        val value = optionsView.optionValues[option]
        val model = optionsView.model
        val container = optionsView.listener

        // Picking the value that is already selected skips onOptionChanged, but the options still
        // close below.
        if (value != model.selectedPostRoll) {
            model.selectedPostRoll = value
            container.onOptionChanged()
        }

        container.close()
    }
}
