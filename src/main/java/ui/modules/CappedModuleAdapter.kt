/*
 * Presents a content section as a horizontal row of icon cards, capped at a fixed 15 items. render
 * casts the holder to CappedRowViewHolder, so holders must come from createViewHolder. The
 * CardAdapter is reused while the same module instance is rendered and rebuilt for any other
 * instance. isActionVisible is true only when the section holds more items than the cap.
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
import app.ui.cards2.BaseItemFactory
import cheat.KeyEventHandler

class CappedModuleAdapter<M : ContentSection> : BaseCardPresenter<M>() {
	override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		return CappedRowViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.cardpresenter_with_icon, parent, false)
		)
	}

	override fun isFocusable(): Boolean = true

	override fun render(module: M, holder: CardViewHolder?, activity: Activity, l: BaseCardPresenter.ItemInfoBuilder?) {
		val vh = holder as CappedRowViewHolder

		bind(module, vh, activity)

		// Built once per module; later renders of the same module reuse it.
		if (!::mAdapter.isInitialized || mAdapterModule !== module) {
			mAdapterModule = module
			// Takes min(15, size) items. For 40 items, 15 cards are shown and isActionVisible
			// returns true; for 15 items, all are shown and it returns false.
			val items = module.items?.let { it.subList(0, minOf(maxItems, it.size)) }
			mAdapter = CardAdapter(items, activity, null).apply {
				addListener(KeyEventHandler(itemFactory, 23))
			}
		}
		// infoBuilder is reassigned on every render, even when the cached adapter is reused.
		mAdapter.infoBuilder = l
		vh.loadingView.visibility = android.view.View.VISIBLE
		// true tells RecyclerView to remove and recycle views left from the previous adapter.
		vh.recyclerView.swapAdapter(mAdapter, true)
	}

	override fun isActionVisible(context: Context, module: M): Boolean {
		val list = module.items
		return list != null && list.size > maxItems
	}

	val maxItems = 15
	/**
	 * A single adapter per presenter; alternating modules replace it each render.
	 */
	lateinit var mAdapter: CardAdapter
	private var mAdapterModule: ContentSection? = null
	/**
	 * Handed to each adapter's KeyEventHandler and inflates listitem_with_icon rows.
	 */
	val itemFactory = CappedItemFactory()

	class CappedRowViewHolder(rowView: View) : CardViewHolder(rowView) {
		// Horizontal, fixed-size list set up once per holder.
		val recyclerView = rowView.findViewById<RecyclerView>(R.id.rv).apply {
			setHasFixedSize(true)
			layoutManager = LinearLayoutManager(rowView.context, RecyclerView.HORIZONTAL, false)
		}
		val loadingView: android.view.View = rowView.findViewById(R.id.loading)
	}

	class CappedItemFactory : BaseItemFactory() {
		override fun createViewHolder(parent: ViewGroup): BaseItemFactory.ItemViewHolder {
			return BaseItemFactory.ItemViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.listitem_with_icon, parent, false)
			)
		}
	}
}
