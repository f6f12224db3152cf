package details

import android.view.View
import app.cards.CardViewHolder
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ContentImages
import com.symerex.client.connect.core.util.FrescoImage

/** Shows the badge image of an item on a details card; an item without one hides the badge. */
class BadgeBinder {

    fun bind(holder: CardViewHolder, data: ContentData) {
        val view = holder.badgeImage
        val badge = ContentImages.findImageData(data, "badge")
        if (badge?.id.isNullOrEmpty()) {
            view.visibility = View.GONE
            return
        }
        val builder = FrescoImage.Builder(view)
        builder.setImage(badge!!)
        builder.load()
        view.visibility = View.VISIBLE
    }
}
