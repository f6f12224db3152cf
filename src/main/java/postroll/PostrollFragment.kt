/*
 * Builds its layout in code as a centred vertical column, showing only what the model it was given
 * provides. Both buttons lead to the same private play step. That step flags the model as
 * dismissed, starts playback through a PlaybackHelper built from the base screen's UI and controls
 * interfaces, and then leaves the screen.
 */
package postroll

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import app.playback5.PlaybackHelper
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger

/**
 * The screen shown when an episode has ended: it offers the next episode (or, without one, the
 * upcoming one) to play, and the ended one to play again. Playing either dismisses the postroll.
 */
class PostrollFragment : PlaybackBaseFragment(), PostrollActions {

    var model: PostrollModel? = null

    override fun getTitle(): String = "Postroll"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.gravity = Gravity.CENTER
        // Without a model the screen is an empty column, with not even the Play again button.
        val postroll = model ?: return root
        // The next episode wins, and the upcoming one is used only when it is null; with both
        // null, only Play again is shown.
        val offered = postroll.nextEpisode ?: postroll.upcomingEpisode
        if (offered != null) {
            val title = TextView(context)
            title.text = offered.title
            root.addView(title)
            val playNext = Button(context)
            playNext.text = "Play next"
            playNext.setOnClickListener { onPlayNext(offered) }
            root.addView(playNext)
        }
        val playAgain = Button(context)
        playAgain.text = "Play again"
        playAgain.setOnClickListener { onPlayCurrent(postroll.currentEpisode) }
        root.addView(playAgain)
        return root
    }

    override fun onPlayCurrent(episode: ContentData) = play(episode)

    override fun onPlayNext(episode: ContentData) = play(episode)

    private fun play(episode: ContentData) {
        AppLogger.getInstance().debug(PostrollTags.TAG, "Play " + episode.title)
        // With a null model nothing is flagged, but playback still starts.
        model?.dismissed = true
        PlaybackHelper(uiInterface, controlsInterface).playContent(episode)
        // The screen is left only after playback has been started, and this is skipped while
        // uiInterface is null.
        uiInterface?.goBack(false)
    }
}
