/*
 * Dispatches clicks for series rows, keep-at-most options, recording cards, EPG filter buttons and
 * profile lists, by the kind code given at construction. Each branch casts owner and payload to
 * its own types, so the constructor arguments must match the kind. The keep-at-most kind takes the
 * option as owner and the presenter as payload, the reverse of the other kinds. Any code not
 * listed in the companion reaches the profile-details branch, which serializes the profile to JSON
 * and opens a full-view fragment with it.
 */
package app.ui.handlers

import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentManager
import app.recording.series.SeriesKeepAtMostFragment
import com.google.gson.Gson
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.KeepAtMostPresenter
import com.symerex.client.connect.core.recording.seriesoptions.SeriesOption
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.mobile.recordings.RecordingCardPresenter
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsFullViewFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileDetailsPresenter
import com.symerex.client.rest.data.Profile
import app.subnav.SubNavigationFragment as NavigationItem
import app.profile.ProfileListPresenter
import app.series.SeriesContent
import app.tv.filter.ButtonPresenter as EpgBatchListener

/**
 * Click listener shared by several views; [kind] selects the action and
 * [owner] and [payload] carry the objects the action works on.
 */
class OptionClickListener(
    private val kind: Int,
    private val owner: Any,
    private val payload: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            KIND_SERIES -> {
                val presenter = owner as RecordingRowPresenter
                val series = payload as SeriesContent
                // Sends action code 5 with the series' latest available episode;
                // RecordingRowPresenter attaches this only when that episode exists and can play
                // in home.
                presenter.callback.onAction(5, series.latestAvailableEpisode)
            }
            KIND_PREFERENCE -> {
                val holder = payload as KeepAtMostPresenter
                val option = owner as SeriesOption
                val model = holder.model
                val prevValue = model.value
                // The dialog is found from the clicked view, so the option view must sit inside a
                // SeriesKeepAtMostFragment; androidx findFragment throws IllegalStateException
                // otherwise.
                val dialog = FragmentManager.findFragment<SeriesKeepAtMostFragment>(v)
                val target = option.value
                // Only a changed value is written and reported. With 5 stored, picking 5 just
                // closes the dialog without calling closeCallback, while picking 3 stores 3 and
                // reports the dialog's series options value.
                if (target != prevValue) {
                    model.value = target
                    val parent = dialog
                    val listener = parent.closeCallback
                    if (listener != null) {
                        // The reported count is read from the dialog's own options model, asserted
                        // not null, rather than from target.
                        listener.onCountChanged(parent.seriesOptionsModel!!.value)
                    }
                }
                // The dialog is dismissed whether or not the value changed.
                dialog.dismiss()
            }
            KIND_RECORDING -> {
                val presenter = owner as RecordingCardPresenter
                // Sends action code 2 with the content item; nothing happens when the presenter
                // has no callbacks.
                presenter.callbacks?.onAction(2, payload as ContentData)
            }
            KIND_FILTER -> {
                val listener = owner as EpgBatchListener
                @Suppress("UNUSED_VARIABLE")
                val outType = ArrayList<Any>()
                val item = payload as ContentData
                val fragment = listener.fragment
                // Only action-button items with a non-null actionButton navigate; other item types
                // are ignored.
                if (ContentData.Type.ACTION_BUTTON == item.type
                        && 2L == 2L && item.actionButton != null) {
                    AppLogger.get().log("e", "Sub-navigation Selected - ${item.actionButton.name}")
                    val nav = NavigationItem(item.actionButton)
                    // The sub-navigation fragment is built from the action button and passed to
                    // navigate with the true flag; nothing happens if uiInterface is null.
                    fragment.uiInterface?.navigate(nav, true)
                }
            }
            KIND_PROFILE -> {
                val presenter = owner as ProfileListPresenter
                // The payload's profile_id goes straight to the activity's switchProfile.
                presenter.activity.switchProfile((payload as Profile).profile_id)
            }
            else -> {
                val presenter = owner as ProfileDetailsPresenter
                val profile = payload as Profile
                val host = presenter.host
                // Without a host the click does nothing, and the button's selected state is left
                // unchanged.
                if (host != null) {
                    val detailsFragment = ProfileDetailsFullViewFragment()
                    // The profile is passed as Gson JSON under the key "selected profile" in the
                    // fragment arguments.
                    val serialized = Gson().toJson(profile)
                    val bundle = Bundle().apply {
                        putString("selected profile", serialized)
                    }
                    detailsFragment.arguments = bundle
                    val controller = host.browseController
                    controller?.navigate(detailsFragment, true)
                    val button = presenter.binding.actionButton as AnimatedButton
                    // The button is deselected after navigate is called, even when
                    // browseController is null and no fragment was opened.
                    button.isSelected = false
                }
            }
        }
    }

    /**
     * Codes 0 to 4; any other value falls through to the profile-details branch.
     */
    companion object {
        const val KIND_SERIES = 0
        const val KIND_PREFERENCE = 1
        const val KIND_RECORDING = 2
        const val KIND_FILTER = 3
        const val KIND_PROFILE = 4
    }
}
