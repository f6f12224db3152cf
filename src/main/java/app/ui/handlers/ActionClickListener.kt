/*
 * Routes a click to one of four actions chosen by the kind code fixed at construction, casting
 * owner and payload to the types that action expects. Module rows and recording items pass their
 * content item to a callback, with action code 4 for module rows and 5 for recording items. The
 * filter kind either plays a live channel or opens the content page. Any other kind completes the
 * terms-acceptance step. The casts are unchecked, so kind, owner and payload must agree; a
 * mismatch throws ClassCastException when the view is clicked, not when the listener is built.
 */
package app.ui.handlers

import android.view.View
import app.deeplink2.DeepLinkBuilder
import app.di2.AppComponent
import app.ui.terms.ShortTermsFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.mobile.epg.filter.EPGFilterListFragment
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.connect.mobile.recordings.RecordingItemAdapter
import com.symerex.client.util.StringUtils
import com.symerex.client.connect.core.epg.fromChannel

/**
 * Click listener shared by several views; [kind] selects the action and
 * [owner] and [payload] carry the objects the action works on.
 */
class ActionClickListener(
    private val kind: Int,
    private val owner: Any,
    private val payload: Any?,
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (kind) {
            KIND_MODULE -> {
                val presenter = owner as ContentRowPresenter
                val item = payload as ContentData
                // The callback is the activity that ContentRowPresenter.bindViewHolder stores, so
                // a row must have been bound before this click can reach it.
                presenter.callback.onAction(4, item)
            }
            KIND_FILTER -> {
                val content = payload as ContentData
                val fragment = (owner as EPGFilterListFragment.ContentDataConverter).outer
                // The channel is looked up by the content's id, and that result, together with the
                // live flag, picks one of the two paths below.
                val channel = AppManager.dependencies.getEpgRepository()
                        .getChannel(content.id)
                // Live content with a known channel starts playback, everything else opens the content page.
                if (content.isLive && StringUtils.isNotEmpty(channel)) {
                    PlaybackFlow.playContent(fragment.activity, ContentDataMapper.fromChannel(channel!!), null, true)
                } else {
                    DeepLinkBuilder.openContent(fragment.activity, content, null)
                }
            }
            KIND_RECORDING -> {
                val adapter = owner as RecordingItemAdapter
                val item = payload as ContentData
                // When the adapter has no callback the click is dropped; otherwise action code 5
                // goes out with the item.
                adapter.callback?.onAction(5, item)
            }
            else -> {
                // Every code not listed in the companion lands here, so any unknown kind must come
                // with a ShortTermsFragment owner and an AnimatedButton payload.
                val fragment = owner as ShortTermsFragment
                val button = payload as AnimatedButton
                AppLogger.get().log("ShortTermsOfServiceFragment",
                        "User accepted Terms! Navigate to Galmetia Opt-in")
                // The accepted terms close first, so the sign-in sequence goes on from the screen it started on.
                fragment.uiInterface?.goBack(false)
                fragment.tracker?.onAccept()
                // Disabling the button after the accept call keeps a second tap from reporting
                // acceptance again.
                button.isEnabled = false
            }
        }
    }

    /**
     * Kind codes for the constructor; any other value falls through to the terms branch.
     */
    companion object {
        const val KIND_MODULE = 0
        const val KIND_FILTER = 1
        const val KIND_RECORDING = 2
    }
}
