/*
 * A TV PIN entry that extends CustomPinEditTextView and builds its own on-screen keypad.
 * inflateKeypad wraps the given container in a PinKeypadBinder, inflates one key per entry of a
 * string array and wires focus, click and key listeners plus a spoken description onto each key.
 * The binder is kept in keypad, and lastFocusedKey reads through it, returning null before any
 * keypad is built.
 */
package com.symerex.client.connect.tv.settings.parental

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.CustomPinEditTextView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.util.StringUtils

class TVCustomPinEditTextView : CustomPinEditTextView {
    /**
     * Replaced on each inflateKeypad call, and null until the first one.
     */
    @JvmField var keypad: PinKeypadBinder? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    val lastFocusedKey: View?
        get() = keypad?.lastFocusedKey

    fun inflateKeypad(containerView: View) {
        // Builds the binder before it is stored, so the container lookup throws before keypad
        // changes if the layout lacks it.
        val kp = PinKeypadBinder(containerView, this)
        val container = kp.container
        keypad = kp

        val localizedResources = AppManager.dependencies.getLocalizedStrings()
        val clearText = localizedResources.resolveString(2132017197)
        val deleteText = localizedResources.resolveString(2132017519)
        // The number hint is added only on Android TV; other devices get an empty suffix.
        val numberText = when (AppManager.deviceType) {
            DeviceType.ANDROID_TV -> localizedResources.resolveString(2132017188)
            else -> ""
        }

        // One key per label; the delete key is announced with the clear text
        val keyLabels = kp.context.resources.getStringArray(2130903065)
        for (label in keyLabels) {
            val keyView = kp.inflater.inflate(2131624304, null, false)
            val keyButton = keyView.findViewById<View>(2131428452) as LinearLayout
            val button = keyView.findViewById<View>(2131428451) as Button
            button.setText(label)
            button.setTag(label)
            // A key without an id (-1) gets a unique generated one.
            if (button.getId() == -1) {
                button.setId(View.generateViewId())
            }
            button.setOnFocusChangeListener(KeyFocusChangeListener(kp, 0))
            // The match ignores case: a label equal to the delete text in any casing is described
            // with the clear text, and every other label describes itself.
            val desc = when {
                deleteText.equals(label, ignoreCase = true) -> clearText
                else -> label
            }
            // On Android TV a digit key's description is its label, a comma and the number text;
            // elsewhere the number text is empty.
            button.setContentDescription(StringUtils.listToSpacedString(desc, ",", numberText))
            // Every key shares the binder's single click listener; each key's tag carries its
            // label.
            button.setOnClickListener(kp.clickListener)
            button.setOnKeyListener(HeaderInterceptor(kp))
            // The key's inner LinearLayout is added to the container, not the inflated root.
            container.addView(keyButton)
        }
        // Focus goes to the container once all keys are added.
        container.requestFocus()
    }
}
