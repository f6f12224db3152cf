/*
 * Reports a recording delay after it has been applied: the TV form restarts playback at the delay
 * offset, and the mobile form shows a toast naming the delay. The constructor used fixes forTV,
 * and run casts the owner by that flag, so the owner's type must match the constructor. The two
 * constructors take their arguments in different orders: seconds first for the mobile form, owner
 * first for the TV form.
 */
package com.symerex.client.connect.core.recording

import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.deeplink.DeeplinkFragment
import io.reactivex.rxjava3.functions.Action
import app.playback5.PlaybackControlsFragment

internal class RecordingDelayAction : Action {

    /**
     * Held as Any because it is either a RecordingActionBase or a DeeplinkFragment; run casts it
     * according to forTV.
     */
    private val owner: Any

    private val delaySeconds: Int

    private val forTV: Boolean

    constructor(delaySeconds: Int, owner: RecordingActionBase) {
        this.forTV = false
        this.owner = owner
        this.delaySeconds = delaySeconds
    }

    constructor(owner: DeeplinkFragment, delaySeconds: Int) {
        this.forTV = true
        this.owner = owner
        this.delaySeconds = delaySeconds
    }

    override fun run() {
        if (forTV) {
            val frag = owner as DeeplinkFragment

            val fragHolder = frag.holder
            val playbackFrag = fragHolder.fragment

            // If the holder contains any other kind of fragment, the TV path does nothing.
            if (playbackFrag is PlaybackControlsFragment) {
                //Clear any pending disposable before seeking
                val dispBeforeChange = playbackFrag.pendingDisposable
                if (dispBeforeChange != null) {
                    dispBeforeChange.dispose()
                    playbackFrag.pendingDisposable = null
                }

                playbackFrag.stopPlayback()
                playbackFrag.seekTo(delaySeconds, 200)
            }

            return
        }

        val mobiRecFrag = owner as RecordingActionBase
        // Integer division: 90 seconds gives 1 minute, while 45 gives 0, which selects the seconds
        // message.
        val durationMins = delaySeconds / 60
        val strings = mobiRecFrag.dictionary
        val text = if (durationMins == 0)
            strings.resolveString(R.string.toast_delayed_recording_seconds)
        else
            strings.formatWithReplacements(R.string.toast_delayed_recording_minutes, ImmutableMap.singleEntry(durationMins.toString(), "{EXTENSION_VALUE}"))

        ToastHelper.show(mobiRecFrag.context, text)
    }
}
