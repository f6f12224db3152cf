package layout

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Lays a guide row's programs out left to right. After the row's programs were replaced in place,
 * [forceRelayout] makes the next layout drop the old views so every program is measured again.
 */
class ProgramRowLayoutManager(context: Context) : LinearLayoutManager(context, HORIZONTAL, false) {
    @JvmField
    var forceRelayout = false

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        if (forceRelayout) {
            forceRelayout = false
            removeAndRecycleAllViews(recycler)
        }
        super.onLayoutChildren(recycler, state)
    }
}
