/*
 * Binds plain strings to TextViews that are styled as clickable titles and fill the parent's
 * width; unbinding does nothing.
 */
package app.pcd.tv

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.Presenter
import com.symerex.client.connect.tv.R

class PcdTextPresenter : Presenter() {

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
    }

    /**
     * A non-String item fails the cast, and a null item shows empty text.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any?) {
        (viewHolder.view as TextView).text = item as String?
    }

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        // The style is passed as the default style resource, so it applies without a theme
        // attribute.
        val view = TextView(
            parent.context, null, 0,
            R.style.Clickable_Title
        )
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Presenter.ViewHolder(view)
    }
}
