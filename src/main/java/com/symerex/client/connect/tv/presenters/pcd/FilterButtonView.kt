/*
 * Builds a focusable card that shows a label and a tick icon, both inflated from a layout into the
 * card itself. The attribute constructor resolves a style first and wraps the context in it, so
 * the theme applies before inflation. Both constructors end in initView, which sets the id, the
 * focus rules and the two view references.
 */
package com.symerex.client.connect.tv.presenters.pcd

import android.content.Context
import android.util.AttributeSet
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.leanback.widget.BaseCardView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.tv.R

class FilterButtonView : BaseCardView {
    lateinit var tickImageView: ImageView

    lateinit var filterTextView: LocalizedTextView

    constructor(context: Context?): super(context) {
        initView()
    }

    /**
     * The resolved style becomes the theme of a ContextThemeWrapper, so the inflated children also
     * pick up its attributes.
     */
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int): super(ContextThemeWrapper(context, resolveStyle(context, attrs)), attrs, defStyleAttr) {
        initView()
    }

    fun initView() {
        // An id of -1 means no id was given in XML, so the card gets a default id.
        if (getId() == -1) {
            setId(R.id.filter_button_view)
        }

        setFocusable(true)
        setFocusableInTouchMode(true)
        // Focus stays on the card and never moves into the label or the icon.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS)
        LayoutInflater.from(getContext()).inflate(R.layout.filter_button_view_layout, this)
        filterTextView = findViewById(R.id.filter_button_text)
        tickImageView = findViewById(R.id.tick_icon)
    }

    private companion object {
        /**
         * Uses the style set on the XML tag. If there is none, it uses the theme's
         * imageCardViewStyle, or 0 when the theme does not define it.
         */
        fun resolveStyle(context: Context, attrs: AttributeSet): Int {
            var style = attrs.styleAttribute
            if (style == 0) {
                val a = context.obtainStyledAttributes(androidx.leanback.R.styleable.LeanbackTheme)
                style = a.getResourceId(androidx.leanback.R.styleable.LeanbackTheme_imageCardViewStyle, 0)
                a.recycle()
            }
            return style
        }
    }
}
