package com.symerex.client.connect.tv.launcher.apps.ui

import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import app.launcher.AppEntry

/**
 * The card of one launcher app in the TV apps rows (AppsFragment.appPresenter): the app's banner,
 * or its icon when it has none, and its name.
 */
class AppCardPresenter : Presenter() {

    override fun onCreateViewHolder(parent: ViewGroup): ViewHolder = ViewHolder(AppCardView(parent.context))

    override fun onBindViewHolder(viewHolder: ViewHolder, item: Any?) {
        val app = item as AppEntry
        val card = viewHolder.view as AppCardView
        card.setAppName(app.label.toString())
        card.setImageDrawable(app.banner ?: app.icon)
    }

    override fun onUnbindViewHolder(viewHolder: ViewHolder) {
        (viewHolder.view as AppCardView).setImageDrawable(null)
    }
}
