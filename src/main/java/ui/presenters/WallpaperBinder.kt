/*
 * Binds a wallpaper card: the content image loads into the holder's image view with the WALLPAPER
 * aspect and a listener tied to the text view, then the card and its metadata are bound.
 */
package ui.presenters

import android.app.Activity
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.cards.CardViews
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ImageTextListener

class WallpaperBinder<T> : BaseBinder<T>() where T : RecyclerView.ViewHolder, T : CardViews {

    /**
     * Empty; this binder loads its image in bindItem instead.
     */
    override fun bindImageView(view: ImageView?, data: ContentData) {}

    override fun bindItem(
        data: ContentData,
        holder: T,
        activity: Activity,
        loggingDecorator: CardBinder
    ) {

        // Skipped when the holder has no image view, while the card and metadata are still bound.
        holder.getImageView()?.let {
            val builder = FrescoImage.Builder(it)
            builder.content(data)
            builder.sizeFromIntegers(2131492877, 2131492876)
            builder.aspect = FrescoImage.ImageAspect.WALLPAPER
            builder.listener = ImageTextListener(holder.getTextView(), false)
            builder.load()
        }

        bindCard(data, holder, activity, loggingDecorator)
        // The holder must also implement MetadataBinder.Holder, or this cast throws
        // ClassCastException.
        MetadataBinder.bind(data, holder as MetadataBinder.Holder)
    }
}
