/*
 * Builds a dialog with two RecyclerViews: one lists audio tracks and one lists caption options,
 * and each row is an item_option button with a check mark. onCreate wires each list to its adapter
 * and sets an AudioTrackChangeListener on the selector so later track changes reach the audio
 * list. A row looks selected when its value equals the selector's selectedTrack or
 * CaptionState.selectedCaption. Taps on track rows go to OptionClickListener and taps on caption
 * rows go to ActionClickListener. deselectRange clears the selected look from attached rows
 * directly, without a rebind.
 */
package playback2

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.disk.LocalizedStrings
import app.dispatch5.DispatchTask
import app.filter.ActionClickListener
import app.media.CaptionState
import app.player.tracks.AudioTrackSelector
import app.tasks.TaskDispatcher
import app.ui.util.BaseDialog
import app.ui.util.ClickDispatcher
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.audio.AudioTrackPresenter
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.R

class AudioTrackDialog(context: Context, val audioTrackModel: AudioTrackSelector, val audioTrackPresenter: AudioTrackPresenter, private val controller: MobilePlaybackController) : BaseDialog(context, R.style.CardView_Dark_NoActionBar, 0) {

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        // Must run before the findViewById calls below, because they look up views in this layout.
        setContentView(R.layout.dialog_tray_tracks)
        val audioTracks = findViewById<RecyclerView>(R.id.audio_tracks)
        val captions = findViewById<RecyclerView>(R.id.captions)
        findViewById<ImageButton>(R.id.close).setOnClickListener(ClickDispatcher(this, 19))

        // Passed to the track adapter as onChanged, which OptionClickListener runs after selecting
        // a new track.
        val dispatcher = TaskDispatcher(10, this, audioTracks)
        val strings = AppManager.dependencies.localizedStrings
        val adapter = AudioTrackAdapter(audioTrackModel, audioTrackPresenter, dispatcher, strings)

        audioTracks.layoutManager = LinearLayoutManager(context)
        audioTracks.adapter = adapter
        audioTrackModel.listener = AudioTrackChangeListener(audioTracks, adapter)


        captions.layoutManager = LinearLayoutManager(context)
        captions.adapter = CaptionAdapter(
                CaptionState.instance,
                controller,
                DispatchTask(11, this, captions))
    }

    /**
     * Reads model.tracks on every call instead of copying it, so the row count and row contents
     * follow the selector's current list.
     */
    class AudioTrackAdapter(
            val model: AudioTrackSelector,
            val presenter: AudioTrackPresenter,
            val onChanged: TaskDispatcher?,
            val dictionary: LocalizedStrings
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return model.tracks.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return OptionViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_option, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val optionHolder = holder as OptionViewHolder

            val model = this.model
            val track = model.tracks[position]
            val trackName = presenter.getTrackLabel(track)
            optionHolder.button.text = trackName

            // Pairs the track label with the {OPTION} token so formatWithReplacements can build
            // the spoken description.
            val map = ImmutableMap.of(trackName, "{OPTION}")
            optionHolder.button.contentDescription = dictionary.formatWithReplacements(R.string.label_option, map)

            // If there is no selected track, or it equals none of the listed tracks, no row is
            // marked.
            val isSelected = track == model.selectedTrack
            optionHolder.button.isSelected = isSelected
            // INVISIBLE rather than GONE keeps the icon's space, so labels line up whether or not
            // a row is selected.
            optionHolder.checkMark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            // Each bind creates a new listener that captures this row's position and track, so a
            // recycled holder never keeps an old row's values.
            optionHolder.button.setOnClickListener(OptionClickListener(this, position, track, optionHolder))
        }
    }

    /**
     * Used by both adapters; item_option must contain views with the ids button and icon.
     */
    class OptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val button: Button
        val checkMark: ImageView

        init {
            button = itemView.findViewById(R.id.button)
            checkMark = itemView.findViewById(R.id.icon)
        }
    }

    /**
     * Rows come from CaptionState.captionOptions, and selection is decided by equality with
     * CaptionState.selectedCaption.
     */
    class CaptionAdapter(
            val ccManager: CaptionState,
            val controller: MobilePlaybackController,
            val callback: DispatchTask
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        override fun getItemCount(): Int {
            return CaptionState.captionOptions.size
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return OptionViewHolder(LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_option, parent, false))
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val optionHolder = holder as OptionViewHolder
            val optionIndex = 0
            val options = CaptionState.captionOptions
            // Entry 0 is passed to every row's click listener along with the row's own value. With
            // an empty list getItemCount is 0, so this read never happens.
            val off = options[optionIndex]
            val value = options[position]
            optionHolder.button.text = value
            val isSelected = value == CaptionState.selectedCaption
            optionHolder.button.isSelected = isSelected
            optionHolder.checkMark.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
            optionHolder.button.setOnClickListener(ActionClickListener(this, value, off, optionHolder, 1))
        }
    }

    companion object {

        @JvmStatic
        fun deselectRange(view: RecyclerView, range: IntRange) {
            // Indices are child positions among attached views, not adapter positions. getChildAt
            // returns null past the last child, so with three rows on screen the range 0..5 clears
            // three rows and skips the rest. The cast assumes every holder is an OptionViewHolder.
            for (i in range) {
                view.getChildAt(i)?.let {
                    val holder = view.getChildViewHolder(it)
                    if (holder != null) {
                        val optionHolder = holder as OptionViewHolder
                        optionHolder.button.isSelected = false
                        optionHolder.checkMark.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }
}
