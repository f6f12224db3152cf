/*
 * Lets a holder install a key handler that sees every key event before this constraint layout
 * passes it to its children. A handler that returns true consumes the event. Passing null removes
 * the handler, and keys then flow through as normal.
 */
package com.symerex.client.connect.tv.presenters.details

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.constraintlayout.widget.ConstraintLayout
import app.rows.KeyEventInterceptor
import app.rows.KeyEventInterceptorOwner

public class InfoRowContainerView : ConstraintLayout, KeyEventInterceptorOwner {

    private var keyEventInterceptor: KeyEventInterceptor? = null

    public constructor(context: Context) : super(context) {

    }

    public constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {

    }

    public constructor(context: Context, attributeSet: AttributeSet, style: Int) : super(context, attributeSet, style) {

    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // The handler is asked first. Only a result of exactly true stops the event, so a missing
        // handler or a false result falls through to the normal dispatch.
        if (keyEventInterceptor?.onKey(event) == true) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun setKeyEventInterceptor(keyEventInterceptor: KeyEventInterceptor?) {
        this.keyEventInterceptor = keyEventInterceptor
    }
}
