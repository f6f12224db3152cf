/*
 * Handles a tap on an audio track row. If the row isn't the current selection, it selects the
 * row's track, runs the adapter's change callback and marks the tapped row as selected.
 */
package playback2

import android.view.View
import app.player.tracks.AudioTrackSelector
import app.screenlock.MobiAudioTrack

class OptionClickListener(
        private val owner: AudioTrackDialog.AudioTrackAdapter,
        private val position: Int,
        private val option: MobiAudioTrack,
        private val holder: AudioTrackDialog.OptionViewHolder
) : View.OnClickListener {

    override fun onClick(v: View) {
        val adapter = owner
        val track = option
        val optionHolder = holder

        val model: AudioTrackSelector = adapter.model

        val selectedTrack = model.selectedTrack
        val tracks = model.tracks
        val selectedTrackIndex = tracks.indexOf(selectedTrack)
        // The check compares indexes. If selectedTrack is absent from the list, indexOf gives -1,
        // so a tap on any row selects.
        if (position != selectedTrackIndex) {
            model.selectTrack(track)
            adapter.onChanged?.run()
            optionHolder.button.isSelected = true
            optionHolder.checkMark.visibility = View.VISIBLE
        }
    }
}
