/*
 * Picks a leanback row presenter for each row object by its class, from seven presenters built
 * once in the constructor. Spacing comes from dimension resources, and three presenters share one
 * header presenter. The small and tiny presenters take their selected position from each row at
 * lookup, so they keep the state of the last row they were picked for.
 */
package app.pcd.tv

import android.content.Context
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.PresenterSelector
import androidx.leanback.widget.RowHeaderPresenter
import app.featured2.FeaturedRowPresenter
import app.tv.filter.ExtendedRowData
import app.tv.filter.IndexedRowPresenter as IndexedRowData
import app.tv.filter.InlineRowPresenter
import app.tv.filter.ModelRowPresenter
import app.tv.filter.RowPresenterWrapper
import app.tv.filter.SimpleIndexedRowPresenter
import com.symerex.client.connect.tv.presenters.MessageListRow as SpacerRowData
import com.symerex.client.connect.tv.R

/**
 * Selects the appropriate Presenter for a given row item based on its type.
 *
 * @param context Used to fetch dimension resources for card spacing.
 */
class PcdPresenterSelector(context: Context, fragment: PcdTvFragment) : PresenterSelector() {
    val pipPresenter: FeaturedRowPresenter
    val cardPresenter: InlineRowPresenter
    val wideCardPresenter: InlineRowPresenter
    val smallCardPresenter: InlineRowPresenter
    val tinyCardPresenter: InlineRowPresenter
    val pipListPresenter: ExtendedRowData
    val specialPresenter: ListRowPresenter
    @JvmField
    val presenters: Array<Presenter>

    init {
        // One RowHeaderPresenter instance is the header of cardPresenter, wideCardPresenter and
        // pipListPresenter; the small and tiny presenters get none here.
        val pg = RowHeaderPresenter(R.layout.item_pip_grid, true)
        pipPresenter = (FeaturedRowPresenter(fragment))
        cardPresenter = InlineRowPresenter()
        cardPresenter.headerPresenter = pg

        wideCardPresenter = (InlineRowPresenter())
        wideCardPresenter.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.pip_carousel_spacing)
        wideCardPresenter.headerPresenter = pg

        smallCardPresenter =
            (InlineRowPresenter(1))
        smallCardPresenter.horizontalSpacing =
            context.resources.getDimensionPixelSize(R.dimen.poster_card_spacing)

        tinyCardPresenter =
            (InlineRowPresenter(1))
        tinyCardPresenter.horizontalSpacing =
            context.resources.getDimensionPixelSize(R.dimen.live_carousel_card_spacing)

        pipListPresenter = (ExtendedRowData())
        pipListPresenter.horizontalSpacing =
            context.resources.getDimensionPixelSize(R.dimen.pip_carousel_spacing)
        pipListPresenter.headerPresenter = pg
        // Returned for spacer message rows.
        specialPresenter = ListRowPresenter(0)
        // Only these four are returned by getPresenters. pipPresenter, pipListPresenter and
        // specialPresenter are handed out by getPresenter but are not listed here.
        presenters = arrayOf(cardPresenter, wideCardPresenter, smallCardPresenter, tinyCardPresenter)
    }

    override fun getPresenter(item: Any?): Presenter? {
        // Checks run in order, so an object matching several branches gets the first; for example,
        // a RowPresenterWrapper that is also a ListRow gets wideCardPresenter.
        val presenter = if (item is RowPresenterWrapper) {
            wideCardPresenter
        } else if (item is SimpleIndexedRowPresenter) {
            // The shared presenter's selectedPosition is overwritten on every lookup with this
            // row's selectedIndex.
            smallCardPresenter.selectedPosition = item.selectedIndex
            smallCardPresenter
        } else if (item is IndexedRowData) {
            tinyCardPresenter.selectedPosition = item.selectedIndex
            tinyCardPresenter
        } else if (item is ModelRowPresenter) {
            pipListPresenter
        } else if (item is SpacerRowData) {
            specialPresenter
        } else if (item is ListRow || item !is FeaturedRowPresenter.FeaturedRowItem) {
            cardPresenter
        } else {
            pipPresenter
        }

        return presenter
    }

    /**
     * Returns the array of presenters associated with this selector.
     */
    override fun getPresenters(): Array<out Presenter?>? {
        return presenters
    }
}
