/*
 * Finishes the fragment's load metrics on the first downward scroll once rows exist. The shared
 * sessionLogged flag keeps later scrolls from finishing them again.
 */
package app.pcd.tv

import androidx.recyclerview.widget.RecyclerView

class CarouselScrollListener(
    private val fragment: PcdTvFragment
): RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        if (dy > 0) {
            with(fragment) {
                if (!rowModels.isEmpty() && !sessionLogged) {
                    sessionLogged = true
                    loadMetrics.finish()
                }
            }
        }
    }
}
