/*
 * Connects the inline player view supplied through CymeVanFactory to the PCD TV fragment. The
 * factory gets the rows fragment from get(). attachView and detachView show and hide the rows
 * title bar around the inline container. onContentLoaded treats loaded content as a click and
 * fills the logger's state, and onReady refreshes the helper for the currently selected row.
 */
package app.pcd.tv

import android.os.Bundle
import android.view.View
import androidx.leanback.app.RowsSupportFragment
import androidx.leanback.widget.ListRow
import app.cymevan.CymeVanFactory
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.payload.NavigationInfo
import com.symerex.client.connect.core.ui.ContentLabels
import tv.inline.CymeVanView

class CarouselInlineCallbacks(
    private val fragment: PcdTvFragment
): CymeVanFactory.CymeVanCallback() {
    override fun get(): RowsSupportFragment {
        // Throws NullPointerException when the rows fragment is not created yet.
        return fragment.rowsFragment.rowsSupportFragment!!
    }

    override fun attachView(inlineContainer: CymeVanView) {
        // The title bar is shown only when the first row is selected; for other rows it is left as
        // it is.
        if (fragment.rowsFragment.selectedPosition == 0) {
            fragment.rowsFragment.titleView.visibility = View.VISIBLE
        }

        fragment.updateFocusScrollStrategy()

        // We need a content data for log info
        AppLogger.getInstance().contentInfo.updateContentData(fragment.contentData)
    }

    override fun onContentLoaded(contentData: ContentData) {
        val bundle = Bundle()
        // The network label is added only when the resolver returns one, so the click handler may
        // receive an empty bundle.
        ContentLabels.NetworkLabelResolver.resolveNetwork(contentData, fragment.network)?.let {
            bundle.putString("network", it)
        }
        fragment.clickHandler.onContentClicked(contentData, bundle)

        // Navigation info is filled only when a row is selected. It is reset first, then the tile
        // type and title come from the content, and the template id and item position come from
        // the fragment's referrer info.
        if (fragment.selectedRowData != null) {
            AppLogger.getInstance().navigationInfo.apply {
                resetNavigationInfo()
                TileType = NavigationInfo.getTileType(contentData)
                TileName = contentData.title
                with(fragment.referrerInfo) {
                    TemplateID = ReferrerSourceTemplateId
                    ItemPosition = ReferrerSourceListItemPosition
                }
            }

            // Fill the selected tile's content info in AppLogger to log appropriate info
            AppLogger.getInstance().contentInfo.fillTileSelectedContentInfo(contentData)

            AppLogger.getInstance().referrerInfo.fillWith(fragment.referrerInfo)
        }
    }

    override fun onReady() {
        val adapter = fragment.rowsAdapter
        val pos = fragment.selectedRowIndex
        // Only a ListRow at the selected index is handed to the helper; other row types are
        // ignored.
        if (adapter.get(pos) is ListRow) {
            fragment.cymeVanHelper.updateForRow((adapter.get(pos) as ListRow))
        }
    }

    override fun detachView(inlineContainer: CymeVanView) {
        // INVISIBLE, unlike GONE, keeps the title bar's layout space while it is hidden.
        fragment.rowsFragment.titleView.visibility = View.INVISIBLE
    }
}
