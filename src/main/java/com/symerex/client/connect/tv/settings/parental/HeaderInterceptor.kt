package com.symerex.client.connect.tv.settings.parental

import android.view.KeyEvent
import android.view.View

/**
 * Key listener of the PIN keypad's buttons: the remote's digit keys type into the PIN entry of
 * [keypad] and its delete key removes the last digit, as the keypad's buttons do when clicked.
 * Other keys (navigation, back) are left to the focused button.
 */
class HeaderInterceptor(private val keypad: PinKeypadBinder) : View.OnKeyListener {

    override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
        val pinView = keypad.pinEntryView ?: return false
        val digit = keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9
        if (!digit && keyCode != KeyEvent.KEYCODE_DEL) {
            return false
        }
        if (event.action == KeyEvent.ACTION_UP) {
            val text = pinView.text.toString()
            if (digit) {
                pinView.setText(text + (keyCode - KeyEvent.KEYCODE_0))
            } else if (text.isNotEmpty()) {
                pinView.setText(text.dropLast(1))
            }
        }
        return true
    }
}
