/*
 * Renders MenuItem2 entries as rows of a RecyclerView fed by DelegateAdapter. createViewHolder
 * inflates a row and caches its icon and title views in MenuItemViewHolder. bindViewHolder then
 * only sets content: the icon drawable, the title text resolved through LocalizedStrings, and a
 * ClickActionListener carrying the item. MenuLayout assigns callback after constructing the
 * delegate and before handing it to its adapter.
 */
package com.symerex.client.connect.mobile.menu

import android.app.Activity
import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ItemDelegate
import app.binders.CardBinder
import app.dispatch.ClickActionListener
import app.disk.LocalizedStrings
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.profile.CallbackAdapter

class MenuItemAdapterDelegate : ItemDelegate  {

    val strings: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()
    /**
     * Null until assigned; MenuLayout sets it to a CallbackAdapter built around the layout.
     */
    var callback: CallbackAdapter? = null


    override fun createViewHolder(group: ViewGroup): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself; passing group still
        // applies its layout parameters to the row.
        val inflate: View = LayoutInflater.from(group.getContext()).inflate(2131624203, group, false)
        return MenuItemViewHolder(inflate)
    }

    override fun onViewAttached(holder: RecyclerView.ViewHolder) {
    }

    override fun onViewDetached(holder: RecyclerView.ViewHolder) {
    }

    override fun bindViewHolder(item: Any, holder: RecyclerView.ViewHolder, activity: Activity, binder: CardBinder) {
        // Both casts assume this delegate only receives MenuItem2 items and its own holders;
        // anything else throws ClassCastException.
        val menuItem: MenuItem2 = item as MenuItem2
        val viewHolder: MenuItemViewHolder = holder as MenuItemViewHolder
        val itemView: View = viewHolder.itemView
        val resources: Resources = itemView.getResources()
        val iconView: ImageView = viewHolder.iconView
        val iconId: Int = menuItem.iconId
        // An iconId of zero or less hides the icon with INVISIBLE, which keeps its space so titles
        // stay aligned with rows that have icons.
        if (iconId > 0) {
            iconView.setImageDrawable(resources.getDrawable(iconId))
            iconView.setVisibility(View.VISIBLE)
        } else {
            iconView.setVisibility(View.INVISIBLE)
        }

        val s: String = strings.resolveString(menuItem.titleId)
        val titleView: TextView = viewHolder.titleView
        titleView.setText(s)
        // A new listener is set on every bind, so a recycled row never keeps the previous item.
        itemView.setOnClickListener(ClickActionListener(4, this, menuItem))
    }

    override fun isFullWidth(): Boolean {
        return false
    }

    override fun getViewType(): Int {
        throw NullPointerException()
    }

    /**
     * Looks up both child views once per inflated row, so binding does no view searches.
     */
    class MenuItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val iconView: ImageView
        val titleView: TextView

        init {
            iconView = itemView.findViewById(2131428257)
            titleView = itemView.findViewById(2131428258)
        }
    }


}
