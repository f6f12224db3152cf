/*
 * Builds one button per post-roll duration and connects each button to a
 * PostRollOptionClickListener. bindModel must run first. It stores the model, loads the durations
 * from a resource array into optionValues and adds the buttons to the holder's container. The
 * click listener then reads optionValues, model and listener back from this object. Button labels
 * show whole minutes, and text styles mark the selected and the default duration.
 */
package com.symerex.client.connect.core.recording

import android.content.Context
import android.view.ViewGroup
import android.widget.LinearLayout

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.R
import com.symerex.client.connect.core.ui.AnimatedButton

class PostRollOptionsView(
    container: ViewGroup,
    val listener: PostRollOptionsListener
) {
    /**
     * Set only by bindModel, and reading it earlier throws. Buttons exist only after binding, so a
     * click always finds it set.
     */
    lateinit var model: PostRollSettingsModel
    val holder: PostRollViewHolder = PostRollViewHolder(container)
    private val context: Context = container.context
    /**
     * Durations in the order of the resource array. A button's click listener holds an index into
     * this list.
     */
    val optionValues: MutableList<Int> = ArrayList()

    interface PostRollOptionsListener {
        fun onOptionChanged()

        fun close()
    }

    class PostRollViewHolder(view: ViewGroup) {
        val container: LinearLayout = view.findViewById(R.id.recording_post_roll_optons_container)
    }

    fun bindModel(model: PostRollSettingsModel) {
        this.model = model

        // The typed array is recycled once it has been read. An entry that is missing reads as 0.
        val typedArray =
            context.resources.obtainTypedArray(R.array.recording_post_roll_values_seconds)

        for (i in 0 until typedArray.length()) {
            optionValues.add(
                typedArray.getInt(i, 0)
            )
        }
        typedArray.recycle()

        // On mobile the options stack vertically; otherwise the container's orientation is left
        // unchanged.
        if (AppManager.isMobile()) {
            holder.container.orientation = LinearLayout.VERTICAL
        }

        (0 until optionValues.size).forEach {
            val option = AnimatedButton(context)
            option.id = R.id.recording_post_roll_option
            val params = LinearLayout.LayoutParams(
                context.resources.getDimension(R.dimen.recording_post_roll_option_size).toInt(),
                context.resources.getDimension(R.dimen.recording_post_roll_option_size).toInt()
            )

            // params is assigned before its margins are set. The margins still apply because the
            // button holds the same object.
            option.layoutParams = params
            params.setMargins(
                context.resources.getDimension(R.dimen.recording_post_roll_option_padding).toInt(),
                context.resources.getDimension(R.dimen.recording_post_roll_option_padding).toInt(),
                context.resources.getDimension(R.dimen.recording_post_roll_option_padding).toInt(),
                context.resources.getDimension(R.dimen.recording_post_roll_option_padding).toInt()
            )

            // For FireTV remove non-selection state for option
            if (AppManager.isFireTV()) {
                option.setBackgroundResource(
                    R.drawable.recording_post_roll_option_background
                )
            } else {
                option.background = null
            }

            // Set style of selected option
            if (optionValues[it] == model.selectedPostRoll && !AppManager.isFireTV()) {
                option.setTextAppearance(
                    context,
                    R.style.Widget_App_Button_PostRollDurationOptionSelected
                )
            } else {
                // On FireTV the selected style is never used, so the selected option gets the
                // default style or the plain style instead.
                if (optionValues[it] == model.defaultPostRoll) {
                    option.setTextAppearance(
                        context,
                        R.style.Widget_App_Button_PostRollDurationOptionDefault
                    )
                } else {
                    option.setTextAppearance(
                        context,
                        R.style.Widget_App_Button_PostRollDurationOption
                    )
                }
            }

            // Integer division by 60, so 300 shows as "5" and 90 shows as "1".
            val duration: String = (optionValues[it] / 60)
                .toString()
            option.text = duration
            option.tag = optionValues[it]
            holder.container.addView(option)
            // The listener gets the position, not the value, and looks the value up in
            // optionValues when the button is clicked.
            option.setOnClickListener(
                PostRollOptionClickListener(
                    this,
                    it
                )
            )
        }
    }
}
