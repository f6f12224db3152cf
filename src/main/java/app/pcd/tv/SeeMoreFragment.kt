package app.pcd.tv

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.pcd.PCDCarouselData

/**
 * All items of one TV home carousel ([carousel]), opened by its "See More" card, under [title]
 * (the section title with the chosen filters). Clicking an item opens its details.
 */
class SeeMoreFragment(val carousel: PCDCarouselData, val screenTitle: String) : PlaybackBaseFragment() {

    /** The screen the carousel was on (e.g. "home"). */
    var parentScreen: String = ""

    /** The network the carousel's screen was filtered by, passed on to the details. */
    var network: String? = null

    override fun getTitle(): String = screenTitle

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val list = LinearLayout(context)
        list.orientation = LinearLayout.VERTICAL
        val heading = TextView(context)
        heading.text = screenTitle
        list.addView(heading)
        for (content in carousel.contentDataList) {
            val item = TextView(context)
            item.text = content.title ?: content.name
            item.isFocusable = true
            item.setOnClickListener {
                val extras = Bundle()
                network?.let { extras.putString("network", it) }
                uiInterface?.openDetails(content, extras)
            }
            list.addView(item)
        }
        val scroll = ScrollView(context)
        scroll.addView(list)
        return scroll
    }
}
