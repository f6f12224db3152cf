/*
 * Shows a PIN challenge and manages playback around it. On start it pauses seekable media, turns
 * off auto-resume, announces the label and message, makes the PIN field focusable and publishes
 * header metadata. On destroy it restarts play only if it paused it, and it turns auto-resume back
 * on. Key releases are reported to pinController: BACK as true, and certain other keys as false.
 * The header presenter's debounce subscription is disposed in onStop.
 */
package com.symerex.client.connect.tv.settings.parental

import android.os.Bundle
import android.support.v4.media.session.MediaControllerCompat
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import app.browse.SwitchRunnable
import app.epg.ParentalViewHolder
import app.media.PlaybackSession
import app.media.session3.MediaControls
import app.playback5.ChannelChangeHelper
import app.playback5.PlaybackHeaderPresenter
import app.playback5.PlaybackHeaderViewHolder
import app.dispatch2.ActionRunnable
import app.ui.util.ClickDispatcher
import com.facebook.drawee.view.SimpleDraweeView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.R
import com.symerex.client.util.StringUtils

class PinChallengeFragment() : PinFragmentBase() {
    /**
     * When non-null by onViewCreated, this value is supplied for the {CONTENT_RATING} placeholder
     * of the rating message; when null, the layout's message stays.
     */
    @JvmField
    var contentRating: String? = null

    /**
     * Receives each reported key release; when null, onKeyUp reports nothing.
     */
    @JvmField
    var pinController: ParentalControls.ParentalCallback? = null

    /**
     * Taken from PlaybackSession in onStart and used again in onDestroy; when null, nothing is
     * paused or resumed.
     */
    @JvmField
    var mediaController: MediaControllerCompat? = null

    /**
     * Set only after onStart paused seekable media, so onDestroy resumes play only for a pause
     * this fragment made.
     */
    private var pausedByPrompt = false

    @JvmField
    var retryAction: SwitchRunnable? = null

    @JvmField
    var pinVisible = false

    /**
     * When true, navigation keys are reported to pinController even with no tune in progress.
     */
    @JvmField
    var pinRequired = false

    /**
     * Both are created in onCreateView; the presenter binds the holder in onViewCreated, publishes
     * metadata in onStart and drops its subscription in onStop.
     */
    lateinit var mHeaderVH: PlaybackHeaderViewHolder
    lateinit var mHeaderViewBinder: PlaybackHeaderPresenter

    override fun getTitle(): String {
        return "PIN Challenge"
    }

    @JvmField
    val pinEnteredListener = PinEntryCallback(this, 0)

    override fun onKeyUp(keyEvent: KeyEvent): Boolean {
        val keyCode = keyEvent.keyCode
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            val parentalCallback = pinController
            parentalCallback?.onKeyResult(true, keyEvent)
        } else {
            val tuningInProgress = ChannelChangeHelper.tuningInProgress
            // && binds tighter than ||, so there are three alternatives: a navigation key while
            // playing with a tune in progress, a navigation key while pinRequired is set, or any
            // key while playbackHost.loginListener is true. E.g. a navigation key with pinRequired
            // true is reported even when nothing is playing.
            if (playbackHost.isPlaying() && tuningInProgress && ParentalControls.isNavigationKey(keyEvent)
                    || pinRequired && ParentalControls.isNavigationKey(keyEvent)
                    || playbackHost.loginListener) {
                val parentalCallback = pinController
                parentalCallback?.onKeyResult(false, keyEvent)
            }
        }
        // Reporting never consumes the event; super.onKeyUp always decides the return value.
        return super.onKeyUp(keyEvent)
    }

    override fun showPinPrompt() {
        // Shows nothing when the fragment has no context, e.g. when it is not attached.
        val context = context
        context?.let {
            val hint = AppManager.dependencies.getLocalizedStrings().resolveString(R.string.parental_rating_reminder_pin_required_message)
            ToastHelper.show(it, hint, ToastHelper.Duration.LONG)
        }
    }

    lateinit var binding: ParentalViewHolder

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        useDefaultView = false
        retryAction = SwitchRunnable(this, 23)
        val view = inflater.inflate(R.layout.fragment_pin, container, false)
        // Two trackers are used: missingId for lookups under the root and missingHeaderId for the
        // nine views checked inside the header; each is set before its lookup, so the throw names
        // the view that failed.
        var missingId = 2131427649
        val header = ViewBindings.findChildViewById<View>(view, 2131427649)
        if (header != null) {
            // Fails with ClassCastException unless the header is a RelativeLayout.
            header as RelativeLayout
            var missingHeaderId = 2131427916
            if (ViewBindings.findChildViewById<ImageView>(header, 2131427916) != null) {
                missingHeaderId = 2131428058
                if (ViewBindings.findChildViewById<SimpleDraweeView>(header, 2131428058) != null) {
                    missingHeaderId = 2131428162
                    if (ViewBindings.findChildViewById<LinearLayout>(header, 2131428162) != null) {
                        missingHeaderId = 2131428178
                        if (ViewBindings.findChildViewById<TextView>(header, 2131428178) != null) {
                            missingHeaderId = 2131428249
                            if (ViewBindings.findChildViewById<SimpleDraweeView>(header, 2131428249) != null) {
                                missingHeaderId = 2131428969
                                if (ViewBindings.findChildViewById<TextView>(header, 2131428969) != null) {
                                    missingHeaderId = 2131428970
                                    if (ViewBindings.findChildViewById<TextView>(header, 2131428970) != null) {
                                        missingHeaderId = 2131428980
                                        if (ViewBindings.findChildViewById<TextView>(header, 2131428980) != null) {
                                            missingHeaderId = 2131428983
                                            if (ViewBindings.findChildViewById<TextView>(header, 2131428983) != null) {
                                                missingId = 2131427765
                                                val pinContainer = ViewBindings.findChildViewById<LinearLayout>(view, 2131427765)
                                                if (pinContainer != null) {
                                                    missingId = 2131428444
                                                    val icon = ViewBindings.findChildViewById<ImageView>(view, 2131428444)
                                                    if (icon != null) {
                                                        missingId = 2131428447
                                                        val message = ViewBindings.findChildViewById<TextView>(view, 2131428447)
                                                        if (message != null) {
                                                            missingId = 2131428448
                                                            val label = ViewBindings.findChildViewById<LocalizedTextView>(view, 2131428448)
                                                            if (label != null) {
                                                                missingId = 2131428449
                                                                val pinView = ViewBindings.findChildViewById<TVCustomPinEditTextView>(view, 2131428449)
                                                                if (pinView != null) {
                                                                    missingId = 2131428453
                                                                    val pinLayout = ViewBindings.findChildViewById<LinearLayout>(view, 2131428453)
                                                                    if (pinLayout != null) {
                                                                        binding = ParentalViewHolder(view as RelativeLayout, pinContainer,
                                                                                icon, message, label, pinView, pinLayout)
                                                                        // The header holder is built over the whole root,
                                                                        // not over the header view found above.
                                                                        mHeaderVH = PlaybackHeaderViewHolder(binding.root)
                                                                        mHeaderViewBinder = PlaybackHeaderPresenter()
                                                                        return binding.root
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                                // Reached when the header checks pass but a lookup
                                                // under the root fails.
                                                throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Reached when a view inside the header is missing; the name comes from
            // missingHeaderId.
            throw NullPointerException("Missing required view with ID: " + header.resources.getResourceName(missingHeaderId))
        }
        // Reached only when the header itself is missing, since missingId still holds its ID.
        throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
    }

    override fun onDestroy() {
        super.onDestroy()
        if (pausedByPrompt) {
            mediaController?.transportControls?.play()
        }
        // Auto-resume is turned back on whether or not this fragment paused playback.
        mediaController?.let { MediaControls.setAutoResume(it, true) }
    }

    override fun onStart() {
        super.onStart()

        mediaController = PlaybackSession.getInstance().mediaController
        if (mediaController != null) {
            // Only seekable media is paused; other media keeps playing, though auto-resume is
            // still turned off for it.
            if (MediaErrorUtils.isPlaybackSeekable(mediaController!!)) {
                mediaController!!.transportControls.pause()
                pausedByPrompt = true
            }
            val compat = mediaController!!
            MediaControls.setAutoResume(compat, false)
        }

        // Announce the label and the message for the screen reader
        AppManager.dependencyProvider.getAccessibilityHelper().announce(
                StringUtils.listToSpacedString(binding.labelTextView.getText(), ",", binding.messageView.getText()))

        // Also made focusable in touch mode, so it can take focus while the device is in touch
        // mode.
        binding.parentalPinEditText.setFocusable(true)
        binding.parentalPinEditText.setFocusableInTouchMode(true)
        // Posting runs the action later on the UI thread rather than during onStart.
        binding.fragmentPinLayout.post(ActionRunnable(this, 17))
        binding.parentalPinEditText.setOnFocusChangeListener(BatchLoadTask())
        binding.parentalPinEditText.setOnClickListener(ClickDispatcher(this, 13))
        // Publishes header metadata on every start, into the holder bound in onViewCreated.
        mHeaderViewBinder.publishMetadata(mHeaderVH)
    }

    override fun onStop() {
        super.onStop()
        // Disposes any pending subscription and clears the field, so a second stop does nothing
        // and a later start begins without one.
        val c = mHeaderViewBinder.queryDebounceSubscription
        if (c != null) {
            c.dispose()
        }
        mHeaderViewBinder.queryDebounceSubscription = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mHeaderViewBinder.bindPlayback(mHeaderVH)
        if (contentRating != null) {
            binding.messageView.setText(AppManager.dependencies.getLocalizedStrings().formatWithReplacements(
                    R.string.parental_rating_key_message, ImmutableMap.of(contentRating, "{CONTENT_RATING}")))
        }
        // The keypad inflation and listener registration act on the inherited pinEntryView set
        // here; initParentalControlsUseCase runs after the view is wired.
        pinEntryView = binding.parentalPinEditText
        pinEntryView.inflateKeypad(view)
        pinEntryView.setOnPinEnteredListener(pinEnteredListener)
        initParentalControlsUseCase()
    }

    /** Whether the program's info above the PIN is shown; a click on the PIN field toggles it. */
    var isInfoVisible = true
}
