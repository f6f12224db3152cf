package com.symerex.client.connect.core.ui

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.symerex.client.connect.core.AppManager

/**
 * A text view whose layout text (android:text given as a string resource) is shown from the
 * localized dictionary, so the backend's wording replaces the built-in one where it has the string.
 */
open class LocalizedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        val textResId = attrs?.getAttributeResourceValue(ANDROID_NS, "text", 0) ?: 0
        if (textResId != 0) {
            text = AppManager.dependencies.getLocalizedStrings().resolveString(textResId)
        }
    }

    private companion object {
        const val ANDROID_NS = "http://schemas.android.com/apk/res/android"
    }
}
