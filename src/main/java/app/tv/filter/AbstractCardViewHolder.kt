package app.tv.filter

import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import com.symerex.client.connect.core.pcd.PCDFilterData
import app.pcd.tv.PcdSectionListener
import java.util.ArrayList

/**
 * Base view holder for PCD cards.
 *
 * @param view     the card view
 * @param listener the listener kept by the holder
 */
abstract class AbstractCardViewHolder(
    view: BaseCardView,
    @JvmField val listener: PcdSectionListener,
) : Presenter.ViewHolder(view) {
    /**
     * Binds [item] to the held view.
     */
    abstract fun bindItem(item: PCDFilterData, card: Row?, position: ArrayList<*>)
}
