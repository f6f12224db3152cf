/*
 * Builds the full-screen variant of the mobile playback controls. initViews inflates the
 * full-screen layout into this view and binds each header, button, seekbar and counter widget to
 * the fields inherited from MobilePlaybackControlsView. Eight buttons share one ViewClickHandler.
 * Seekbar changes go to the inherited seekBarChangeListener. The forward and rewind symbols each
 * get a LogoAnimator. The next-episode button is shown or removed from the layout on request.
 */
package com.symerex.client.connect.mobile.playback

import app.alerts.ViewClickHandler
import playback2.LogoAnimator
import com.symerex.client.connect.mobile.R
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

/**
 * Full screen implementation of [MobilePlaybackControlsView] that provides access to the playback controls
 * and responds to clicks on them.
 */
class FullScreenPlaybackControlsView : MobilePlaybackControlsView {

    /**
     * Both shorter constructors chain into the three-argument one, with attrs defaulting to null
     * and defStyle to 0. Every construction path therefore reaches the same superclass
     * constructor.
     */
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    override fun initViews() {
        // The inflater comes from this view's own context. Passing this as the root attaches the
        // layout's widgets directly as children, which is why the findViewById calls below can
        // find them.
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.full_screen_playback_controls, this)
        // These explicit casts throw ClassCastException if a layout id names a different widget
        // type. Later lines infer the widget type from the target field instead.
        headerTextView1 = findViewById<View>(R.id.program_title_text_view) as TextView
        headerThumb = findViewById<View>(R.id.program_thumb) as ImageView
        headerTextView2 = findViewById<View>(R.id.program_description_text_view) as TextView
        parentalRating = findViewById<View>(R.id.program_parental_rating) as TextView
        mediaQuality = findViewById<View>(R.id.program_media_quality) as TextView
        networkIcon = findViewById<View>(R.id.playback_network_icon_header) as ImageView
        playPauseBtn = findViewById<View>(R.id.pause_button_controls) as ImageButton
        forwardBtn = findViewById<View>(R.id.ff_button_controls) as ImageButton
        rewindBtn = findViewById<ImageButton>(R.id.rewind_button_controls)
        seekbarCurrentText = findViewById(R.id.seekbar_duration)
        seekBar = findViewById(R.id.playback_seekbar)
        seekbarTotalText = findViewById(R.id.seekbar_total_duration)
        skipBtn = findViewById(R.id.skip_button_controls)
        audioOptionsBtn = findViewById(R.id.audio_options_button)
        // recordButton is bound here but gets no click listener in this method.
        recordButton = findViewById(R.id.record_button)
        backBtn = findViewById(R.id.back_button_controls)
        playBackHeaderView = findViewById(R.id.playback_controls_metadata)
        playbackControlsHolder = findViewById(R.id.playback_buttons)
        playbackBottomButtonHolder = findViewById(R.id.playback_buttons_bottom)
        seekControlsHolder = findViewById(R.id.playback_seekbar_holder)
        rewindCounter = findViewById(R.id.rwd_counter)
        rewindSymbol = findViewById(R.id.rwd_counter_mark)
        forwardCounter = findViewById(R.id.ffwd_counter)
        forwardSymbol = findViewById(R.id.ffwd_counter_mark)
        detailsButton = findViewById(R.id.details_button)
        nextEpisodeBtn = findViewById(R.id.next_episode_button)
        // A single handler instance serves all eight buttons below. It is built with this view and
        // a numeric argument.
        val buttonHandler = ViewClickHandler(this, 16)
        playPauseBtn.setOnClickListener(buttonHandler)
        forwardBtn.setOnClickListener(buttonHandler)
        rewindBtn.setOnClickListener(buttonHandler)
        skipBtn.setOnClickListener(buttonHandler)
        audioOptionsBtn.setOnClickListener(buttonHandler)
        backBtn.setOnClickListener(buttonHandler)
        detailsButton.setOnClickListener(buttonHandler)
        nextEpisodeBtn.setOnClickListener(buttonHandler)
        // The seekbar listener is the inherited field, not the shared button handler.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener)
        // showSkipBtn is reset to false every time initViews runs.
        showSkipBtn = false
        // The forward and rewind symbols get separate animators that differ only in the boolean
        // flag: false for forward, true for rewind.
        ffAnimator = LogoAnimator(forwardSymbol, false)
        rwdAnimator = LogoAnimator(rewindSymbol, true)
    }

    override fun setNextEpisodeBtnVisibility(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so a hidden next-episode button also gives up its layout
        // space.
        nextEpisodeBtn.setVisibility(if (isVisible) View.VISIBLE else View.GONE)
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
