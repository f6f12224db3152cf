/*
 * A focusable leanback card that inflates the app_card layout into itself, keeps its image and
 * name views, and lets callers put an app's icon drawable and name text on them.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.BaseCardView
import com.symerex.client.connect.tv.R

/**
 * A [BaseCardView] which represents an app. Displays the given drawable and the given app name.
 */

class AppCardView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = -1) : BaseCardView(context, attrs, defStyle) {
    private val imageView: ImageView
    private val nameView: TextView

    init {
        // Inflating with this card as the parent must come before the findViewById calls, which
        // look only inside this card's own children.
        View.inflate(context, R.layout.app_card, this)
        imageView = findViewById(R.id.image)
        nameView = findViewById(R.id.name)
        // Making the card focusable lets D-pad navigation in a row land on it.
        isFocusable = true
    }

    fun setAppName(name: String?) {
        nameView.text = name
    }

    fun setImageDrawable(drawable: Drawable?) {
        imageView.setImageDrawable(drawable)
    }
}
