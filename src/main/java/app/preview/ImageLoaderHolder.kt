package app.preview

import android.widget.ImageView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/**
 * The search preview's image: DispatchAdapter's search-page consumer shows the first result's
 * image through [loader] unless the preview is turned off.
 */
class ImageLoaderHolder(val loader: Loader) {

    class Loader {
        /** True when [view] already shows [tile]'s image, so nothing is loaded again. */
        fun loadCached(view: ImageView?, tile: ContentData): Boolean = view != null && view.tag === tile

        /** Loads [tile]'s image into [view] and remembers which tile it shows. */
        fun load(view: ImageView?, tile: ContentData) {
            if (view == null) return
            view.tag = tile
            val builder = FrescoImage.Builder(view)
            builder.setContent(tile)
            builder.load()
        }
    }
}
