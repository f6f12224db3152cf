package app.startover

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.TvControllerFragment
import navigation.ContentNavigator
import navigation.PlaybackRequest

/**
 * The TV picker of the ways to watch the current program from its start, shown when the start-over
 * snack bar's button finds more than one ([optionModel]'s options): one row each; picking one
 * plays it from the start (nav.ClickHandler kind 4 plays a single option directly).
 */
class StartOverOptionsFragment : PlaybackBaseFragment() {

    /** The start-over options of the program playing; set before the screen is shown. */
    lateinit var optionModel: StartOverPlaybackOptionModel

    override fun getTitle(): String = "Start Over Options"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = LinearLayout(inflater.context)
        root.orientation = LinearLayout.VERTICAL
        val title = TextView(inflater.context)
        title.setText(R.string.start_over_options_title)
        root.addView(title)
        for (option in optionModel.options) {
            val row = TextView(inflater.context)
            row.text = option.getTitle()
            row.isFocusable = true
            row.setOnClickListener {
                val request = PlaybackRequest(option)
                request.startOver = true
                request.fromUser = true
                // Shown through the main screen's navigator, which does not hand it the screen.
                val screen = controlsInterface
                    ?: activity?.supportFragmentManager?.fragments?.filterIsInstance<TvControllerFragment>()?.firstOrNull()
                ContentNavigator.play(request, uiInterface ?: screen?.navigator, screen)
            }
            root.addView(row)
        }
        return root
    }
}
