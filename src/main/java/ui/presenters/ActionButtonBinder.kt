/*
 * Binds an action-button card: the action tile's name becomes the button text and the content
 * description, and the item view is tagged with the content id.
 */
package ui.presenters

import android.app.Activity
import androidx.recyclerview.widget.RecyclerView
import app.binders.CardBinder
import app.cards.CardViews
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.LocalizedButton

class ActionButtonBinder<T> : BaseBinder<T>() where T : RecyclerView.ViewHolder, T : CardViews {

    override fun bindItem(
        data: ContentData,
        holder: T,
        activity: Activity,
        loggingDecorator: CardBinder
    ) {

        // Items of any other type are only logged, but the tag below is still set for them.
        if (ContentData.Type.ACTION_BUTTON == data.type) {
            val tile = data.getActionTile()
            val name = tile?.name

            // The text and bindCard run only when the action view is a LocalizedButton; a missing
            // tile leaves the name, and so the content description, null.
            if (holder.getActionView() is LocalizedButton) {
                (holder.getActionView() as LocalizedButton).text = name
                bindCard(data, holder, activity, loggingDecorator)
            }
            holder.getActionView()?.contentDescription = name

        } else {
            AppLogger.getInstance().log("a", "Item is not of Action Button type or empty!")
        }

        holder.itemView.tag = data.contentId

    }

}
