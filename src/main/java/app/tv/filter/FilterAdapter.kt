package app.tv.filter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.pcd.tv.PcdTvFragment
import badge.ContentOpener
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.FrescoImage

/**
 * Builds the pages of the TV featured row: the content's wide image and its title. Clicking a page
 * opens the content's details from the screen that shows the row. On a network's own screen
 * ([networkFilter]) the details are opened for [preferredNetwork].
 */
class FilterAdapter(private val opener: (ContentData, String?) -> Unit) {

    /** Pages of the home screen's featured row open their content there. */
    constructor(fragment: PcdTvFragment) : this({ content, network -> fragment.openContentDetail(content, network) })

    /** Pages of a section page's full-bleed row open their content through the page. */
    constructor(opener: ContentOpener) : this({ content, network -> opener.openContent(content, network) })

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
            opener(content, if (networkFilter) preferredNetwork else null)
        }
        return page
    }
}
