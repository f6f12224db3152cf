package com.symerex.client.connect.mobile.menu

import android.view.View

/** The menu's action (sign-out) button: asks for confirmation first. */
class ActionButtonClickListener(private val layout: MenuLayout) : View.OnClickListener {
    override fun onClick(view: View) {
        MenuLayout.showConfirmDialog(layout)
    }
}
