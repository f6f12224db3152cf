/*
 * A LinearLayout that only inflates the release_overlay layout into itself. @JvmOverloads
 * generates the standard view constructors so it can be created from code or from XML.
 */
package com.symerex.client.connect.core.trickery

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.symerex.client.connect.core.R

class ReleaseOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    LinearLayout(context, attrs, defStyleAttr) {

    init {
        LayoutInflater.from(context).inflate(R.layout.release_overlay, this)
    }
}
