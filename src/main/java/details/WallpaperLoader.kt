package details

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.DraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ContentImages
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.rest.data.ImageData

/**
 * Loads the wallpaper of a details card: the program's own wallpaper image, else its series'
 * one; with neither, the card shows a fallback image and the title instead.
 */
class WallpaperLoader(appContext: Context?) {

    /** The app's context: the loader is built once the app has started, when there is one. */
    val context: Context = checkNotNull(appContext)

    /** Loads the item's "wallpaper" image into view; false when the item has none. */
    fun loadProgramWallpaper(view: ImageView, data: ContentData): Boolean =
        load(view, ContentImages.findImageData(data, WALLPAPER))

    /** Loads the "wallpaper" image of the item's series into view; false when there is none. */
    fun loadSeriesWallpaper(view: ImageView, data: ContentData): Boolean =
        load(view, data.getSeriesData()?.images?.firstOrNull { WALLPAPER.equals(it.name, ignoreCase = true) })

    /** Shows the fallback image and, over it, the item's title (views the card lacks are skipped). */
    fun showFallback(imageView: ImageView?, data: ContentData, titleView: TextView?) {
        imageView?.visibility = View.VISIBLE
        if (titleView != null) {
            titleView.text = data.getTitle()
            titleView.visibility = View.VISIBLE
        }
    }

    private fun load(view: ImageView, image: ImageData?): Boolean {
        if (image?.id.isNullOrEmpty()) {
            return false
        }
        val builder = FrescoImage.Builder(view).setImageType(FrescoImage.BACKGROUND)
        builder.setImage(image!!)
        builder.load()
        return true
    }

    companion object {
        private const val WALLPAPER = "wallpaper"

        /** Whether view already holds a loaded image (a drawee with its controller set). */
        @JvmStatic
        fun isLoaded(view: ImageView): Boolean = view is DraweeView<*> && view.hasController()
    }
}
