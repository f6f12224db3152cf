package rows

import android.view.ViewGroup
import android.widget.ImageView
import androidx.leanback.widget.BaseCardView
import androidx.leanback.widget.ImageCardView
import androidx.leanback.widget.Presenter
import com.symerex.client.connect.core.datasources.ContentData

/**
 * The cards of a carousel row: a poster card for row type 2, a landscape card otherwise. A
 * highlighted row always shows its card info; others show it only on the selected card. The record
 * mark is bound when the config enables it.
 */
class CardPresenter(private val config: CardPresenterConfig) : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder {
        val card = ImageCardView(parent.context)
        card.isFocusable = true
        card.isFocusableInTouchMode = true
        card.infoVisibility = if (config.highlight) BaseCardView.CARD_REGION_VISIBLE_ALWAYS else BaseCardView.CARD_REGION_VISIBLE_SELECTED
        val density = parent.resources.displayMetrics.density
        val width = if (config.rowType == 2) 160 else 272
        val height = if (config.rowType == 2) 240 else 153
        card.setMainImageDimensions((width * density).toInt(), (height * density).toInt())
        return ViewHolder(card)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val card = viewHolder.view as ImageCardView
        val content = item as? ContentData
        card.titleText = content?.title
        card.contentText = content?.seriesTitle
        val recordButtonPresenter = config.tvRecordButtonPresenter
        if (content != null && config.recordButtonEnabled && recordButtonPresenter != null) {
            recordButtonPresenter.bind(card.badgeImageView(), content)
        }
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        val card = viewHolder.view as ImageCardView
        card.mainImage = null
        card.badgeImage = null
    }

    private fun ImageCardView.badgeImageView(): ImageView = findViewById(androidx.leanback.R.id.extra_badge)
}
