/*
 * Records a load metric for each carousel row that gets attached to the leanback rows grid. The
 * metric holds the row's name and the milliseconds since the fragment's load end time. The grid's
 * adapter position selects the entry in the fragment's rowModels, and that entry's content type
 * and path give the name. The entry is then added to fragment.loadMetrics.metrics.
 */
package app.pcd.tv

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDConstants
import org.json.JSONObject

class CarouselAttachListener(
    private val fragment: PcdTvFragment
): RecyclerView.OnChildAttachStateChangeListener {
    override fun onChildViewDetachedFromWindow(view: View) {
        AppLogger.getInstance().debug("PCDTVFragment", "detached from window")
    }

    override fun onChildViewAttachedToWindow(view: View) {
        // Nothing is recorded while the rows fragment or its grid view is absent. A grid with no
        // adapter gives a null position, which is also skipped.
        fragment.rowsFragment.rowsSupportFragment?.verticalGridView?.let { rowsSupportFragment ->
            val position = if (rowsSupportFragment.adapter != null) {
                rowsSupportFragment.getChildAdapterPosition(view)
            } else {
                null
            }
            if (position != null && position != RecyclerView.NO_POSITION) {
                var carouselName = ""
                with (fragment.rowModels) {
                    // An index outside rowModels leaves the name empty, but the metric is still
                    // recorded.
                    if (!isEmpty() && position in indices) {
                        val carouselData = this[position]
                        if (carouselData.contentType == PCDConstants.PCDContentType.FILTER) {
                            carouselName = carouselData.id
                        } else {
                            val path = carouselData.path
                            if (!path.isEmpty()) {
                                // Example: the path "vod:movies?x=1" gives protocol "vod" and name
                                // "movies". With no "?" the name is empty, so the protocol is
                                // used. An "app" protocol keeps everything after the colon, so
                                // "app:home?tab=2" yields "home?tab=2".
                                val protocol = path.substringBefore(":", "")
                                carouselName = path.substringAfter(":", "")
                                val name = carouselName.substringBefore("?", "")
                                if (!protocol.equals("app")) {
                                    carouselName = if (name.isNotEmpty()) {
                                        name
                                    } else {
                                        protocol
                                    }
                                }
                            }
                        }
                    }
                }
                val carouselSelectionTimeStamp = System.currentTimeMillis()

                // Each attach measures from the same load end time, so a row attached again later,
                // as when scrolling back, is recorded with a larger value.
                val loadTimeMs = carouselSelectionTimeStamp - fragment.loadEndTime

                fragment.loadMetrics.metrics.put(JSONObject().apply {
                    put("carousel_name", carouselName)
                    put("time_ms", loadTimeMs)
                })
            }
        }
    }
}
