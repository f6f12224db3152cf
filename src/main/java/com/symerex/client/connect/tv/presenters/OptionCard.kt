package com.symerex.client.connect.tv.presenters

import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The focusable card of one filter option (FilterOptionPresenter): its [infoArea] shows the option's
 * name; the card's tag is the bound option's key ("SELECT_ALL" for the show-all option). While the
 * presenter does not show info on every card, the info area shows only on the focused card
 * (app.tv.focus.FocusChangeHandler kind 1).
 */
class OptionCard(context: Context) : LinearLayout(context) {
    val infoArea = TextView(context)

    init {
        orientation = VERTICAL
        isFocusable = true
        isFocusableInTouchMode = true
        addView(infoArea)
    }
}
