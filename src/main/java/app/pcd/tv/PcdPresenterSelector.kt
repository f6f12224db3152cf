package app.pcd.tv

import android.content.Context
import androidx.leanback.widget.I_2
import androidx.leanback.widget.J_2
import androidx.leanback.widget.M
import androidx.leanback.widget.y_2
import androidx.leanback.widget.z_2
import app.featured2.FeaturedRowPresenter
import app.tv.filter.ExtendedRowData
import app.tv.filter.IndexedRowData
import app.tv.filter.InlineRowPresenter
import app.tv.filter.ModelRowPresenter
import app.tv.filter.RowPresenterWrapper
import app.tv.filter.SimpleIndexedRowPresenter
import app.tv.filter.SpacerRowData
import com.symerex.client.connect.tv.R

/**
 * Selects the appropriate Presenter for a given row item based on its type.
 *
 * @param context Used to fetch dimension resources for card spacing.
 */
class PcdPresenterSelector(context: Context, fragment: PcdTvFragment) : J_2() {
    val pipPresenter: FeaturedRowPresenter
    val cardPresenter: InlineRowPresenter
    val wideCardPresenter: InlineRowPresenter
    val smallCardPresenter: InlineRowPresenter
    val tinyCardPresenter: InlineRowPresenter
    val pipListPresenter: ExtendedRowData
    val specialPresenter: z_2
    val presenters: Array<I_2>

    init {
        // One item presenter instance is shared by the card, wide card and pip list rows.
        val pg = M(R.layout.item_pip_grid, true)
        pipPresenter = (FeaturedRowPresenter(fragment))
        cardPresenter = InlineRowPresenter()
        cardPresenter.presenter = pg

        wideCardPresenter = (InlineRowPresenter())
        wideCardPresenter.horizontalSpacing = context.resources.getDimensionPixelSize(R.dimen.pip_carousel_spacing)
        wideCardPresenter.presenter = pg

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
        pipListPresenter.presenter = pg
        specialPresenter = z_2(0)
        // Only these four are returned by b. pipPresenter, pipListPresenter and specialPresenter
        // are handed out by a but are not listed here.
        presenters = arrayOf(cardPresenter, wideCardPresenter, smallCardPresenter, tinyCardPresenter)
    }

    override fun a(item: Any?): I_2? {
        // Order matters: the first matching type wins, so the later fallbacks see only the
        // unmatched items.
        val presenter = if (item is RowPresenterWrapper) {
            wideCardPresenter
        } else if (item is SimpleIndexedRowPresenter) {
            // The instance is shared, so selectedPosition is overwritten on every lookup and holds
            // the index of the most recent item.
            smallCardPresenter.selectedPosition = item.selectedIndex
            smallCardPresenter
        } else if (item is IndexedRowData) {
            tinyCardPresenter.selectedPosition = item.selectedIndex
            tinyCardPresenter
        } else if (item is ModelRowPresenter) {
            pipListPresenter
        } else if (item is SpacerRowData) {
            specialPresenter
        } else if (item is y_2 || item !is FeaturedRowPresenter.FeaturedRowItem) {
            cardPresenter
        } else {
            pipPresenter
        }

        return presenter
    }

    /**
     * Returns the array of presenters associated with this selector.
     */
    override fun b(): Array<out I_2?>? {
        return presenters
    }
}
