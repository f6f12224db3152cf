package details

import android.view.View
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.util.ContentUtil

/** Shows the watch progress of an item on a details card that has a progress bar. */
class ProgressBinder {

    /** A started item shows its position against its duration; any other hides the bar. */
    fun bind(holder: DetailsViewHolder, content: ContentData?) {
        val bar = holder.progressView() ?: return
        val progress = ContentUtil.getProgress(content)
        if (progress[0] > 0) {
            bar.max = progress[1]
            bar.progress = progress[0]
            bar.visibility = View.VISIBLE
        } else {
            bar.visibility = View.GONE
        }
    }
}
