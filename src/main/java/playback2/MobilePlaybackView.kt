/*
 * Adds fast-forward and rewind button visibility setters to the playback controls contract.
 */
package playback2

import app.playback2.PlaybackControls

interface MobilePlaybackView : PlaybackControls {
    fun setFastForwardBtnVisibility(visible: Boolean)
    fun setRewindBtnVisibility(visible: Boolean)
}
