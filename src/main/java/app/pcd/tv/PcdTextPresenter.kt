package app.pcd.tv

import android.view.ViewGroup
import android.widget.TextView
import androidx.leanback.widget.I_2
import com.symerex.client.connect.tv.R

class PcdTextPresenter : I_2() {

    override fun d(viewHolder: I_2.a_2) {
    }

    /**
     * A null item clears the text. A non-String item throws ClassCastException.
     */
    override fun b(viewHolder: I_2.a_2, item: Any?) {
        (viewHolder.a as TextView).text = item as String?
    }

    override fun c(parent: ViewGroup): I_2.a_2 {
        val view = TextView(
            parent.context, null,
            R.style.Clickable_Title
        )
        // Full width with wrapping height, so a title spans the row.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return I_2.a_2(view)
    }
}
