/*
 * Handles a tap on the post-roll next-episode control by cancelling the row's countdown and then
 * passing the model's next episode to onPlayNext.
 */
package postroll

import android.view.View
import com.symerex.client.connect.core.postroll.PostRollBinder
import com.symerex.client.connect.core.postroll.PostRollBinder.PostRollViewHolder

class NextEpisodeClickListener(
        private val owner: PostRollBinder,
        private val viewHolder: PostRollViewHolder,
        private val actions: PostrollActions,
        private val model: PostrollModel
) : View.OnClickListener {

    override fun onClick(view: View) {
        viewHolder.countdownView.cancelCountdown()

        // play next
        model.nextEpisode!!.let { nextEpisode ->
            actions.onPlayNext(nextEpisode)
        }
    }
}
