package com.symerex.client.connect.core.ui

import android.widget.ImageView
import com.facebook.drawee.controller.ControllerListener
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/** Loads an image of a content item into a card's view. app.binders.CardBinder.bindContent is its only user. */
object ContentImageLoader {

    /**
     * Loads the item's image of [imageType] (null: its "badge", the card's label badge) into
     * [view], [sizeDp] square, telling [listener] (may be null) how the load goes. An item without
     * such an image clears the view.
     */
    @JvmStatic
    fun load(content: ContentData, view: ImageView, imageType: String?, listener: ControllerListener<Any?>?, sizeDp: Int) {
        val sizePx = (sizeDp * view.resources.displayMetrics.density).toInt()
        val builder = FrescoImage.Builder(view)
        builder.setFromContent(content, imageType ?: "badge", false)
        builder.width = sizePx
        builder.height = sizePx
        builder.listener = listener
        builder.load()
    }
}
