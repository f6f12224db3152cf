package app.carousel

import android.content.Context
import android.view.KeyEvent
import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import app.recording.series.RecordKeyController
import app.rows.KeyEventInterceptor
import app.rows.KeyEventInterceptorOwner
import app.tv.filter.ModelRowPresenter
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.recording.RecordingResultCallback

/**
 * Builds the row of one content carousel of the TV home: at most [maxItems] cards of its items,
 * then a "See More" card when the carousel has more (or asks for one). PIP templates get the PIP
 * row, whose live cards preview their channel; the record key on a card records its item.
 */
class CarouselRowFactory(private val maxItems: Int) {

    fun createRow(module: PCDCarouselData, recordKeys: RecordKeyController): Row {
        val adapter = ArrayObjectAdapter(CardPresenter(recordKeys))
        val items = module.contentDataList
        adapter.addAll(0, items.take(maxItems))
        if (module.seeMore || items.size > maxItems) {
            adapter.add(ContentDataMapper.createActionItem(module.title, SEE_MORE))
        }
        val header = HeaderItem(if (module.showTitle) module.title else "")
        return if (module.template.startsWith("pip_")) ModelRowPresenter(header, adapter) else ListRow(header, adapter)
    }

    /** A card that lets the record key handler see its keys first. */
    class CardView(context: Context) : TextView(context), KeyEventInterceptorOwner {
        private var interceptor: KeyEventInterceptor? = null

        override fun setKeyEventInterceptor(keyEventInterceptor: KeyEventInterceptor?) {
            interceptor = keyEventInterceptor
        }

        override fun dispatchKeyEvent(event: KeyEvent): Boolean =
            interceptor?.onKey(event) == true || super.dispatchKeyEvent(event)
    }

    /** Draws a content item as a focusable card with its title. */
    class CardPresenter(private val recordKeys: RecordKeyController) : Presenter() {

        override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
            val card = CardView(parent.context)
            card.isFocusable = true
            card.isFocusableInTouchMode = true
            return Presenter.ViewHolder(card)
        }

        override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
            val content = item as ContentData
            val card = viewHolder.view as CardView
            card.text = content.title ?: content.name
            recordKeys.attachKeyHandler(card, content, RecordingResultCallback { result, error, _ ->
                AppLogger.getInstance().info("CarouselRowFactory", "record ${content.id}: $result $error")
            })
        }

        override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
            (viewHolder.view as CardView).setKeyEventInterceptor(null)
        }
    }

    companion object {
        /** The id (and name) of the card that opens the whole carousel. */
        const val SEE_MORE = "See More"
    }
}
