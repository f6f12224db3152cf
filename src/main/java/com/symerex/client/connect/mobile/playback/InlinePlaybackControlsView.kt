package com.symerex.client.connect.mobile.playback

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.symerex.client.connect.core.ui.RangedSeekBar
import com.symerex.client.connect.mobile.R

/**
 * Inline playback implementation of [MobilePlaybackControlsView] that provides seekbar access only.
 */
class InlinePlaybackControlsView : MobilePlaybackControlsView {
    /**
     * Null until initViews binds it from the inline layout.
     */
    var thumbnailView: ImageView? = null
    var spinnerAnimation: AnimationDrawable? = null

    /** Shows the playing-now equalizer over the inline player; bound by initViews. */
    lateinit var equalizerView: ImageView

    /** The equalizer's running animation while it shows, else null. */
    var equalizerAnimation: AnimationDrawable? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle)

    /**
     * Always reports not playing, whatever the player state.
     */
    public override fun isPlaying(): Boolean {
        return false
    }

    /**
     * Only the seek bar and thumbnail are bound; the other inherited control fields are not
     * assigned by this view.
     */
    override fun initViews() {
        val inflater = getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        inflater.inflate(R.layout.inline_playback_controls, this)
        seekBar =   findViewById<View>(R.id.playback_seekbar)as RangedSeekBar
        thumbnailView = findViewById(R.id.player_thumbnail) as ImageView
        equalizerView = findViewById(R.id.equalizer_view)
    }

    /**
     * The inline layout has no next-episode button.
     */
    override fun setNextEpisodeBtnVisibility(isVisible: Boolean) {
        //unsupported action
    }
}
