package com.symerex.client.connect.core.parental

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.AppCompatEditText

/**
 * A numeric, masked PIN field. When [pinLength] digits have been typed, the PIN is reported to the
 * listener once; [clearPin] or [reset] start a new entry.
 */
open class CustomPinEditTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    fun interface OnPinEnteredListener {
        fun onPinEntered(pin: String?)
    }

    /** A listener told when the entered PIN is submitted. */
    interface OnInputSubmittedListener {
        fun onInputSubmitted(pin: String?)
    }

    /** A click-style handler of the entered PIN. */
    interface ClickHandler : OnPinEnteredListener

    var pinLength = DEFAULT_PIN_LENGTH

    private var pinListener: OnPinEnteredListener? = null
    private var reported = false

    init {
        inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
    }

    fun setOnPinEnteredListener(listener: OnPinEnteredListener?) {
        pinListener = listener
    }

    fun setOnPinEnteredListener(listener: OnInputSubmittedListener?) {
        pinListener = listener?.let { OnPinEnteredListener { pin -> it.onInputSubmitted(pin) } }
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        val length = text?.length ?: 0
        if (length < pinLength) {
            reported = false
        } else if (!reported) {
            reported = true
            pinListener?.onPinEntered(text.toString().substring(0, pinLength))
        }
    }

    fun clearPin() {
        setText("")
    }

    /** Clears the PIN and puts the focus back for a new entry. */
    fun reset() {
        clearPin()
        requestPinFocus()
    }

    fun requestPinFocus() {
        requestFocus()
        showKeyboard()
    }

    fun showKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
    }

    companion object {
        const val DEFAULT_PIN_LENGTH = 4
    }
}
