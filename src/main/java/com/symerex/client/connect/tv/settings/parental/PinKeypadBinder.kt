/*
 * Shared state for one keypad that TVCustomPinEditTextView builds inside containerView. It holds
 * the inflater for the key layouts, the LinearLayout the keys go into, a single click listener
 * shared by all keys, and the last focused key, which KeyFocusChangeListener of kind 0 keeps up to
 * date.
 */
package com.symerex.client.connect.tv.settings.parental

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import app.ui.util.ClickDispatcher

class PinKeypadBinder(
    val containerView: View,
    val pinEntryView: TVCustomPinEditTextView?)
{
    val context: Context = containerView.context
    val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * The container view must exist and be a LinearLayout, or building the binder throws.
     */
    val container: LinearLayout = containerView.findViewById<View>(R.id.container) as LinearLayout
    val clickListener = ClickDispatcher(this, 12)
    var lastFocusedKey : View? = null
}
