package com.symerex.client.connect.tv.settings.parental

import android.view.View

/**
 * The focus listener of the PIN challenge's entry field: the field is drawn activated while it
 * has the focus, as the TV lists draw their focused rows. PinChallengeFragment is its only user.
 */
class BatchLoadTask : View.OnFocusChangeListener {
    override fun onFocusChange(view: View, hasFocus: Boolean) {
        view.isActivated = hasFocus
    }
}
