/*
 * Loads the content's image into the card's image view through a Fresco builder, sized from two
 * integer resources and using the LOGO aspect.
 */
package ui.presenters

import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.cards.CardViews
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

class LogoBinder<T> : BaseBinder<T>() where T : RecyclerView.ViewHolder, T : CardViews {

    override fun bindImageView(view: ImageView?, data: ContentData) {
        val builder = FrescoImage.Builder(view)
        builder.content(data)
        builder.sizeFromIntegers(2131492972, 2131492971)
        builder.aspect = FrescoImage.ImageAspect.LOGO
        builder.load()
    }

}
