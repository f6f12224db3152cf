package postroll

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.postroll.PostRollBinder
import com.symerex.client.connect.core.recording.RecordingButtonBinder

/**
 * The phone player's post-roll, shown over the player when the media ends: [model] gives the
 * episodes, [callback] plays the one picked, [recordButtonPresenter] binds its record button.
 */
class PostRollFragmentArgs : Fragment() {
    var model: PostrollModel? = null
    var recordButtonPresenter: RecordingButtonBinder? = null
    var callback: PostrollActions? = null

    private val binder = PostRollBinder()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val holder = binder.inflateViewHolder(inflater, container ?: FrameLayout(inflater.context))
        val postRoll = model
        val actions = callback
        if (postRoll != null && actions != null) {
            binder.bind(holder, postRoll, actions, recordButtonPresenter)
        }
        return holder.root
    }
}
