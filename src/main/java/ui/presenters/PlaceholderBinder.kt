/*
 * Item binder that keeps, as fields, an AdTileClickListener built with a null argument and an
 * LruCache constructed with 260.
 */
package ui.presenters

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.hpt.click.AdTileClickListener
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.LruCache

class PlaceholderBinder : ItemBinder() {


    val placeholderData: AdTileClickListener = AdTileClickListener(null)
    val cache: LruCache = LruCache(260)

    override fun bindItem(
        data: ContentData,
        holder: RecyclerView.ViewHolder,
        activity: Activity,
        loggingDecorator: CardBinder
    ) {
        throw NullPointerException()
    }

}
