/*
 * Presents a content section as a horizontal row of grid-style cards, capped at maxItems. render
 * requires holders made by createViewHolder because it casts to CappedGridViewHolder. The
 * CardAdapter is cached per presenter and rebuilt only when a different module instance (by
 * identity) is rendered. isActionVisible is true only when the section has more items than
 * maxItems.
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
import app.ui.cards2.GridItemFactory
import app.ui.cards2.GridItemViewHolder
import cheat.KeyEventHandler

class CappedGridModuleAdapter<M : ContentSection> : BaseCardPresenter<M>() {
	override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
		return CappedGridViewHolder(
			LayoutInflater.from(parent.context).inflate(R.layout.cardpresenter_social_media, parent, false)
		)
	}

	override fun isFocusable(): Boolean = true

	override fun render(module: M, holder: CardViewHolder?, activity: Activity, l: BaseCardPresenter.ItemInfoBuilder?) {
		val vh = holder as CappedGridViewHolder

		bind(module, vh, activity)

		// Built once per module. Changing maxItems afterwards affects isActionVisible but not the cards
		// already shown.
		if (!::mAdapter.isInitialized || mAdapterModule !== module) {
			mAdapterModule = module
			// The first min(maxItems, size) items are shown. With 20 items and maxItems 15, 15
			// cards are shown and isActionVisible returns true; with 10 items, all 10 are shown
			// and it returns false. A null item list passes null to CardAdapter.
			val items = module.items?.let { it.subList(0, minOf(maxItems, it.size)) }
			mAdapter = CardAdapter(items, activity, null).apply {
				addListener(KeyEventHandler(itemFactory, 23))
			}
		}
		mAdapter.infoBuilder = l
		// The loading view is made visible on every render, including renders that reuse the
		// cached adapter.
		vh.loadingView.visibility = android.view.View.VISIBLE
		// Passing true makes RecyclerView remove and recycle the views from the previous adapter.
		vh.recyclerView.swapAdapter(mAdapter, true)
	}

	override fun isActionVisible(context: Context, module: M): Boolean {
		val list = module.items
		return list != null && list.size > maxItems
	}

	/**
	 * Mutable, unlike the other capped presenter's fixed cap.
	 */
	var maxItems: Int = 15
	/**
	 * Holds a single adapter per presenter, so rendering two modules in turn rebuilds it each
	 * time.
	 */
	lateinit var mAdapter: CardAdapter
	private var mAdapterModule: ContentSection? = null
	val itemFactory = CappedGridItemFactory()

	class CappedGridViewHolder(rowView: View) : CardViewHolder(rowView) {
		// A fixed-size horizontal linear layout is applied once when the holder is created.
		val recyclerView = rowView.findViewById<RecyclerView>(R.id.rv).apply {
			setHasFixedSize(true)
			layoutManager = LinearLayoutManager(rowView.context, RecyclerView.HORIZONTAL, false)
		}
		val loadingView: android.view.View = rowView.findViewById(R.id.loading)
	}

	/**
	 * Inflates listitem_social_media rows into GridItemViewHolder.
	 */
	class CappedGridItemFactory : GridItemFactory() {
		override fun createViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
			return GridItemViewHolder(
				LayoutInflater.from(parent.context).inflate(R.layout.listitem_social_media, parent, false)
			)
		}
	}
}
