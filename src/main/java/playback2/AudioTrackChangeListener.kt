/*
 * Relays audio track selector changes to the dialog's track list adapter.
 */
package playback2

import androidx.recyclerview.widget.RecyclerView
import app.player.tracks.AudioTrackSelector
import app.ui.DispatchRunnable

class AudioTrackChangeListener(
        private val recyclerView: RecyclerView,
        private val adapter: AudioTrackDialog.AudioTrackAdapter
) : AudioTrackSelector.AudioTrackListener {

    override fun onTracksChanged() {
        // View.post defers the work to the UI thread, whichever thread reported the change.
        recyclerView.post(DispatchRunnable(adapter, 27))
    }
}
