/*
 * Binds one multiview channel tile's views and playback to its host's lifecycle. At construction
 * it registers a lifecycle observer whose onDestroy drops this object's references to the owner
 * and fragment, and clears the playback controller's links back to this tile, its view model,
 * surface and state subscription. Program changes are drawn by handing them to OnProgramUpdated.
 * Focus changes go to the media session as a custom action. scheduleMetadataFadeout cancels any
 * pending fadeout runnable before posting a fresh one on the root view.
 */
package com.symerex.client.connect.tv.multiview

import android.os.Bundle
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import app.epg.EpgScreenBinding
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController
import com.symerex.client.connect.tv.multiview.viewmodel.ChannelViewModel
import runnables.SkipBtnRunnable
import kotlin.jvm.internal.FunctionAdapter

/**
 * Handles the UI for a single channel cell in MultiView.
 * It updates the associated views with program metadata.
 */
class MultiviewChannelViewController
    (
    var lifecycleOwner: LifecycleOwner?,
    val binding: EpgScreenBinding,
    var fragment: MultiViewFragment?
) {
    var viewModel: ChannelViewModel? = null

    var playbackController: MultiViewPlaybackController? = null
    // Kept so the next schedule call can remove the still-pending instance first, leaving at most
    // one queued through this field.
    var metadataFadeoutRunnable: SkipBtnRunnable? = null
    // Read once when the object is built, so the fadeout delay comes from this config instance for
    // the tile's whole life.
    val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()

    init {
        lifecycleOwner?.lifecycle?.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
            }

            override fun onStart(owner: LifecycleOwner) {
            }

            override fun onResume(owner: LifecycleOwner) {
            }

            override fun onStop(owner: LifecycleOwner) {
            }

            // After this the tile and its playback controller no longer reference the destroyed
            // owner, the fragment or each other; later calls see nulls.
            override fun onDestroy(owner: LifecycleOwner) {
                lifecycleOwner = null
                fragment = null
                playbackController?.run {
                    multiviewController = null
                    channelViewModel = null
                    playbackSurface = null
                    stateSubscription = null
                }
            }

            override fun onPause(owner: LifecycleOwner) {
            }
        })
    }

    /** Shows the program the tile's channel airs now (the view model's program changed). */
    fun onProgramUpdated(program: com.symerex.client.connect.core.datasources.ContentData?) {
        // A new OnProgramUpdated is built on each call; a null program is only logged and leaves
        // the views unchanged.
        OnProgramUpdated(this).invoke(program)
    }

    fun hideMetadata() {
        (binding.footerBinding.value as View).visibility = View.GONE
    }

    fun onFocusChanged(hasFocus: Boolean) {
        AppLogger.getInstance().debug(
            "MultiviewChannelViewController",
            "Channel: ${viewModel?.channel?.name} hasFocus = $hasFocus"
        )
        // Does nothing when there is no playback controller or it has no media controller; the
        // focus flag travels as the audioTrackState extra.
        playbackController?.mediaController?.run {
            transportControls.sendCustomAction("toggleAudioTrackCustomAction", Bundle().apply {
                putBoolean("audioTrackState", hasFocus)
            })
        }
    }

    fun scheduleMetadataFadeout() {
        metadataFadeoutRunnable?.let {
            binding.root.removeCallbacks(it)
        }

        metadataFadeoutRunnable = SkipBtnRunnable(
            this,
            8
        )
        // The delay is in seconds converted to milliseconds; for example, a config value of 5
        // gives 5 * 1000 = 5000 ms.
        binding.root.postDelayed(
            metadataFadeoutRunnable,
            clientConfig.getInt("multiview_metadata_fadeout_sec").toLong() * 1000
        )
    }

    // Wraps a lambda as a LiveData Observer; equals and hashCode use the wrapped function, so two
    // adapters around the same function compare equal.
    class ObserverFunctionAdapter(private val function: (Any?) -> Unit) : Observer<Any?>,
        FunctionAdapter {
        override fun onChanged(p0: Any?) {
            function(p0)
        }

        override fun getFunctionDelegate(): (Any?) -> Unit {
            return function
        }

        override fun equals(other: Any?): Boolean {
            if (other is Observer<*> && other is FunctionAdapter) {
                return function == other.getFunctionDelegate()
            }
            return false
        }

        override fun hashCode(): Int {
            return function.hashCode()
        }
    }
}
