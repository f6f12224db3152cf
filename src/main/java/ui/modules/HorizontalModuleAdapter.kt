/*
 * Presents a content section as an uncapped horizontal row of cards. Each render builds a new
 * CardAdapter from all of the section's items; a null module passes null items. The adapter is
 * swapped into the holder's list. isActionVisible is always false.
 */
package ui.modules

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.content.ContentSection
import app.ui.adapters.CardAdapter
import app.ui.cards.BaseCardPresenter
import app.ui.cards.CardViewHolder
import app.ui.cards2.ItemFactory
import cheat.KeyEventHandler

class HorizontalModuleAdapter<M : ContentSection?> : BaseCardPresenter<M>() {
	override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		val view = LayoutInflater.from(parent.context).inflate(R.layout.cardpresenter_horizontal, parent, false)
		return RowViewHolder(view)
	}

	override fun isFocusable(): Boolean = true

	override fun render(data: M, holder: CardViewHolder?, activity: Activity?, l: BaseCardPresenter.ItemInfoBuilder?) {
		// The cast requires holders made by createViewHolder.
		val vh = holder as RowViewHolder
		val adapter = CardAdapter(data?.items, activity, null).apply {
			addListener(KeyEventHandler(itemFactory, 23))
			infoBuilder = l
		}
		// true makes RecyclerView recycle the previous adapter's views instead of keeping them.
		vh.recyclerView.swapAdapter(adapter, true)
	}

	override fun isActionVisible(context: Context, data: M): Boolean = false

	val itemFactory = ItemFactory()

	class RowViewHolder(rowView: View) : CardViewHolder(rowView) {
		val recyclerView: RecyclerView
		init {
			// Finds the cards_list RecyclerView and gives it a horizontal linear layout once per
			// holder.
			recyclerView = rowView.findViewById(R.id.cards_list)
			recyclerView.layoutManager = LinearLayoutManager(rowView.context, RecyclerView.HORIZONTAL, false)
		}
	}
}
