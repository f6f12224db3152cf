package app.tv.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.pcd.tv.PcdTvFragment
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/**
 * Builds the pages of the TV featured row: the content's wide image and its title. Clicking a page
 * opens the content's details from the screen that shows the row. On a network's own screen
 * ([networkFilter]) the details are opened for [preferredNetwork].
 */
class FilterAdapter(val fragment: PcdTvFragment) {

    var networkFilter = false
    var preferredNetwork = ""

    fun createPage(parent: ViewGroup, item: Any?): View {
        val content = item as ContentData
        val page = LayoutInflater.from(parent.context).inflate(R.layout.featured_row_page, parent, false)
        val image: SimpleDraweeView = page.findViewById(R.id.featured_page_image)
        val title: TextView = page.findViewById(R.id.featured_page_title)
        title.text = content.title ?: content.name
        FrescoImage.Builder(image).setFromContent(content, "wallpaper", true).setImageType(FrescoImage.BACKGROUND).load()
        page.setOnClickListener {
            fragment.openContentDetail(content, if (networkFilter) preferredNetwork else null)
        }
        return page
    }
}
