/*
 * Handles a tap on a filter row. It looks up the filter at the captured position in the shared
 * settings and selects it by display name. It then logs the choice as a debug line, a
 * filter-selected event and a ContentFilterSetEvent, and opens a deep link when the filter carries
 * a genre list or a category.
 */
package app.epg.filter

import android.view.View
import androidx.fragment.app.Fragment
import app.deeplink2.DeepLinkBuilder
import com.symerex.client.connect.core.epg.EpgStateHolder as EpgFilterSettings
import com.symerex.client.connect.core.epg.LiveFilter
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.browse.ContentFilterSetEvent
import com.symerex.client.connect.mobile.epg.LiveContainerFragment
import com.symerex.client.util.StringUtils

class FilterClickListener(val adapter: FilterAdapter, val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The dispatcher's target must be a LiveContainerFragment; any other target throws before
        // any filter is selected.
        val fragment: Fragment = adapter.onEpgFilterClickListener.target as LiveContainerFragment
        val filterSettings = EpgFilterSettings.getInstance()
        // Reads the singleton rather than the adapter's filterSettings; the captured position must
        // still be in range, or the lookup throws.
        val filter = filterSettings.availableFilters[position] as LiveFilter
        filterSettings.selectFilter(filter.display_name)
        AppLogger.getInstance().debug("EPG_VIEW_TAG", "selected filter is " + filter.display_name)
        AppLogger.getInstance().eventLogger.logFilterSelected(filter)
        AppLogger.getInstance().logEvent(ContentFilterSetEvent())
        // A filter with neither a genre list nor a category only changes the selection. Otherwise
        // the link is the base URL plus a path from a string resource, with isDeepLink=false as
        // its query.
        if (StringUtils.isNotEmpty(filter.genre_list) || StringUtils.isNotEmpty(filter.category)) {
            DeepLinkBuilder.openLink(fragment.activity, DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(2132018358) + "?isDeepLink=false", null, null)
        }
    }
}
