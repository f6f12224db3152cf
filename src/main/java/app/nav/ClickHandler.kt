/*
 * One click listener whose type code picks both how target and target2 are cast and what the click
 * does. The actions are tab selection, recording and episode actions, accepting an agreement,
 * start-over playback, row content actions and choosing a genre filter. The casts are unchecked,
 * so each type must be created with matching objects or the click throws a ClassCastException. Any
 * type other than 0 to 5 falls through to the filter case.
 */
package app.nav

import android.view.View
import android.widget.Button
import androidx.leanback.widget.Action
import app.media.PlaybackSession
import navigation.ContentNavigator
import navigation.PlaybackRequest
import app.series.EpisodeContent
import app.startover.StartOverOptionsFragment
import app.tv.details.ContentRowPresenter
import app.moviedetails2.RecordingItemPresenter
import app.ui.handlers.HeaderInterceptor
import app.ui.recording.FilterAdapter
import filter.Filter
import tv.inline.ContentWrapper
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.mobile.settings.AgreementFragment
import com.symerex.client.connect.tv.StartOverController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.menu.tabs.LinearTabLayout

class ClickHandler(val type: Int, val target: Any?, val target2: Any?) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val tabLayout = target as LinearTabLayout.TabLayoutCallback
                val tab = target2 as MainNavTab
                tabLayout.listener?.onTabClicked(tab)
            }
            // Sends action code 4 to the presenter's host, together with the clicked content.
            1 -> (target as RecordingItemPresenter).host.onAction(4, target2 as ContentData)
            2 -> (target as HeaderInterceptor).activity?.handleAction(
                2,
                (target2 as EpisodeContent).episode
            )
            3 -> {
                val fragment = target as AgreementFragment
                val button = target2 as Button
                fragment.viewModel.acceptListener?.onAccepted()
                // The accept callback fires first, then the button stops taking clicks before the
                // activity finishes.
                button.isClickable = false
                fragment.activity?.finish()
            }
            4 -> {
                val controller = target as StartOverController
                controller.startOverView.visibility = View.GONE
                val listener = controller.listener
                // With no listener, the start-over view is still hidden but nothing else happens.
                if (listener != null) {
                    val fragment = listener.host as TvControllerFragment
                    val model = target2 as StartOverPlaybackOptionModel
                    // Only a single option plays directly. Zero options or several options both
                    // open the picker fragment.
                    if ((model.options as List<*>).size == 1) {
                        // If the current media is missing or does not report start-over as
                        // available, a toast is shown instead of playback.
                        if (PlaybackSession.getInstance().getCurrentMedia()?.isStartOverAvailable() != true) {
                            ToastHelper.show(
                                fragment.requireContext(),
                                fragment.localizer.getString(2132017347),
                                ToastHelper.Duration.LONG
                            )
                        } else {
                            // The analytics content type is set before navigation starts, so the
                            // start-over playback is recorded under it.
                            AppLogger.instance.analytics.ContentType = "startover"
                            val content = (model.options as List<*>)[0] as ContentData
                            val navigator = fragment.navigator
                            val request = PlaybackRequest(content)
                            request.startOver = true
                            ContentNavigator.play(request, navigator, fragment)
                        }
                    } else {
                        // Several start-over options: let the user pick one
                        val optionsFragment = StartOverOptionsFragment()
                        optionsFragment.optionModel = model
                        fragment.navigator.showFragment(optionsFragment, true)
                    }
                }
            }
            5 -> {
                val wrapper = target as ContentWrapper
                val presenter = target2 as ContentRowPresenter<*, *>
                val content = wrapper.content()
                // A wrapper with no content ignores the click. Otherwise action id 1 is sent along
                // with the content's live flag.
                if (content != null) {
                    val action = Action(1L)
                    val isLive = content.isLive
                    presenter.actionListener.onAction(action, content, isLive)
                }
            }
            else -> (target as FilterAdapter).filterModel.setActiveGenre(target2 as Filter)
        }
    }
}
