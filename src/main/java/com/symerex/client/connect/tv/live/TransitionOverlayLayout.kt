/*
 * A channel-overlay FrameLayout with a column of buttons (local channels, DMA, favorites, replay,
 * filter) and a FilterPanel. The show method makes the overlay visible and wires the button
 * listeners. It then calls updateButtons to set visibility and enabled state from config and
 * profile modes, and links up/down focus through the usable buttons. If the filter button is the
 * only one visible, the layout opens the filter panel directly through showButtons. hide and
 * hideAll dismiss the overlay with or without the exit animation. Config flags and managers are
 * read once, when the view is constructed.
 */
package com.symerex.client.connect.tv.live

import app.di.ActionDispatcher
import alert.ActionClickListener
import app.alerts.ViewClickHandler
import app.filter.ClickActionListener
import app.filter.FilterPanel
import app.filter.FocusChangeHandler
import app.filter.FocusVisibilityListener
import app.filter.HintFocusListener
import app.resources.LogHelper
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.favorites.FavoritesManager
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.R

class TransitionOverlayLayout : FrameLayout {

    var listener: Listener? = null
    var overlayPresenter: BrowseController? = null
    /**
     * These values are read at construction, so config changes take effect only when a new view is
     * created.
     */
    private val showCatchup = AppManager.dependencies.clientConfig.isEnabled("show_catchup")
    private val hasLocalChannels =
            ClientUtils.hasExternalLocalChannelOffer(AppManager.dependencies.clientConfig)
    private val epgDmaManager = AppManager.dependencies.epgDmaManager
    val favoritesManager = AppManager.dependencies.favoritesManager
    private val buttonsOverlay: LinearLayout
    private val buttonDma: Button
    val buttonFavorite: Button
    private val buttonReplay: Button
    val buttonFilter: Button
    private val buttonLocalChannels: Button
    val favoriteButtonHint: TextView
    val replayButtonHint: TextView
    private val dmaButtonHint: TextView
    val localChannelsButtonHint: TextView
    /**
     * The list order sets the vertical focus order in show, and the first entry is the fallback
     * selection.
     */
    private var buttons = listOf<Button>()
    /**
     * Property initializers run before the constructor body, so both animations exist before the
     * exit listener is attached.
     */
    private val mEpgOverlayEnterAnimation: Animation = AnimationUtils.loadAnimation(getContext(), R.anim.overlay_enter)
    private val mEpgOverlayExitAnimation: Animation = AnimationUtils.loadAnimation(getContext(), R.anim.overlay_exit)
    private val filterOverlayView: FilterPanel

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        View.inflate(getContext(), R.layout.transition_overlays, this)

        buttonsOverlay = findViewById(R.id.buttons_overlay)
        buttonDma = findViewById(R.id.button_dma)
        buttonFavorite = findViewById(R.id.button_fav)
        buttonReplay = findViewById(R.id.button_replay)
        buttonFilter = findViewById(R.id.button_filter)
        buttonLocalChannels = findViewById(R.id.button_local_channels)
        favoriteButtonHint = findViewById(R.id.fav_button_hint)
        replayButtonHint = findViewById(R.id.replay_button_hint)
        dmaButtonHint = findViewById(R.id.dma_button_hint)
        localChannelsButtonHint = findViewById(R.id.local_channels_button_hint)
        buttons = listOf(buttonLocalChannels, buttonDma, buttonFavorite, buttonReplay, buttonFilter)
        mEpgOverlayExitAnimation.setAnimationListener(AnimationEndListener(this))
        filterOverlayView = FilterPanel(this)
        filterOverlayView.host = ActionDispatcher(this, 6)
    }

    /**
     * Visibility and enabled state are recomputed from current config and profile on every call.
     * The DMA button is always hidden.
     */
    fun updateButtons() {
        if (hasLocalChannels) {
            buttonLocalChannels.setVisibility(View.VISIBLE)
        } else {
            buttonLocalChannels.setVisibility(View.GONE)
            localChannelsButtonHint.setVisibility(View.GONE)
        }
        LogHelper.ToastStrings.logStartup()
        buttonDma.setVisibility(View.GONE)
        if (ClientUtils.isFavoritesSupported()) {
            buttonFavorite.setVisibility(View.VISIBLE)
            val favoritesEnabled = FavoritesManager.isFavoriteOnlyModeEnabled(favoritesManager)
            buttonFavorite.setSelected(favoritesEnabled)
            // The favorites button can take focus only in favorites-only mode or when at least one
            // favorite exists, and enabled follows focusable. With the mode off and no favorites,
            // the button is visible but disabled, so show leaves it out of the focus chain.
            buttonFavorite.setFocusable(favoritesEnabled || favoritesManager.favoriteChannelIds.isNotEmpty())
            buttonFavorite.setEnabled(buttonFavorite.isFocusable())
        } else {
            buttonFavorite.setVisibility(View.GONE)
            favoriteButtonHint.setVisibility(View.GONE)
        }
        // Replay is shown only when catchup is on and the profile is not in Bte1 UX mode.
        if (showCatchup && !AppManager.dependencies.profileManager.isBte1UXMode()) {
            buttonReplay.setVisibility(View.VISIBLE)
        } else {
            buttonReplay.setVisibility(View.GONE)
        }
        // In lite UX mode, replay stays as visible as set above but is disabled. Its hint is
        // forced visible, in orange, with the subscriber text.
        val catchup = AppManager.dependencies.profileManager.isLiteUXMode()
        buttonReplay.setEnabled(!catchup)
        replayButtonHint.setText(if (catchup) R.string.app_overlay_live_tv_for_subscribers else R.string.replay)
        if (catchup) {
            replayButtonHint.setVisibility(View.VISIBLE)
            replayButtonHint.setTextColor(resources.getColorStateList(R.color.orange_fore_2))
        }
    }

    /**
     * Keeps, in list order, the visible buttons that can take focus. Enabled state is filtered
     * separately by the callers.
     */
    private val visibleAndFocusableButtons: MutableList<Button>
        get() {
            val buttonList = visibleButtons
            val visibleButtons = ArrayList<Button>()
            for (b in buttonList) {
                if (b.isFocusable) {
                    visibleButtons.add(b)
                }
            }
            return visibleButtons
        }

    /**
     * Only VISIBLE counts, so both INVISIBLE and GONE buttons are left out.
     */
    private val visibleButtons: MutableList<Button>
        get() {
            val visibleButtons = ArrayList<Button>()
            for (b in buttons) {
                if (b?.getVisibility() == View.VISIBLE) {
                    visibleButtons.add(b)
                }
            }
            return visibleButtons
        }

    /**
     * True when exactly one button is visible and it is the filter button, for example with no
     * local channels, favorites unsupported and catchup off.
     */
    fun isOnlyFilterVisible(): Boolean {
        val visibleButtons = visibleButtons
        return visibleButtons.size == 1 && visibleButtons.first().id == buttonFilter.id
    }

    /**
     * By default, focus goes to replay when it is usable.
     */
    fun show(animated: Boolean = false, selectedButtonId: Int = buttonReplay.id) {
        setVisibility(View.VISIBLE)
        if (animated) {
            startAnimation(mEpgOverlayEnterAnimation)
        }
        // The content description joins the button text with its hint, so both are announced
        // together.
        buttonLocalChannels.text.let { text ->
            localChannelsButtonHint.text.let { recording_button_hint_text ->
                buttonLocalChannels.setContentDescription(
                        "$text $recording_button_hint_text"
                )
                buttonLocalChannels.setOnFocusChangeListener(FocusChangeHandler(this, 1))
                buttonLocalChannels.setOnClickListener(ActionClickListener(this, 3))
            }
        }

        buttonFavorite.isSelected = FavoritesManager.isFavoriteOnlyModeEnabled(favoritesManager)
        buttonFavorite.setOnFocusChangeListener(FocusVisibilityListener(this, 0))
        buttonFavorite.setOnClickListener(ClickActionListener(this, 0))

        buttonReplay.text.let { text ->
            replayButtonHint.text.let { replay_button_hint_text ->
                buttonReplay.setContentDescription("$text $replay_button_hint_text")
                buttonReplay.setOnFocusChangeListener(HintFocusListener(this, 0))
            }
        }
        buttonFilter.setOnFocusChangeListener(HintFocusListener(this, 1))
        buttonFilter.setOnClickListener(ViewClickHandler(this, 2))

        // updateButtons must run before the focus chain is built, because it decides visibility
        // and enabled state. Replay's description is rebuilt afterwards because updateButtons may
        // change the hint text.
        updateButtons()
        buttonReplay.setContentDescription("${buttonReplay.text} ${replayButtonHint.text}")

        // Update the nextFocus values of the visible, focusable and enabled buttons so focus moves correctly between them
        var prevButton: Button? = null
        for (b in visibleAndFocusableButtons.filter { it.isEnabled }) {
            if (prevButton != null) {
                prevButton.nextFocusDownId = b.id
            }
            b.nextFocusUpId = prevButton?.id ?: b.id
            prevButton = b
        }
        if (prevButton != null) {
            prevButton.nextFocusDownId = prevButton.id
        }
        // When only the filter button would show, the button column is skipped and the filter
        // panel opens instead.
        if (isOnlyFilterVisible()) {
            showButtons(false)
        } else {
            buttonsOverlay.visibility = View.VISIBLE
            val visibleButtons = visibleAndFocusableButtons.filter { it.isEnabled }
            if (visibleButtons.isNotEmpty()) {
                val selectedButton = visibleButtons.firstOrNull { b -> b.id == selectedButtonId }
                (if (selectedButtonId == View.NO_ID || selectedButton == null) visibleButtons.first() else selectedButton).run {
                    requestFocus()
                    TimeFormatter.announceFocus(this)
                }
            }
        }
    }

    fun hide(animate: Boolean) {
        if (animate) {
            // The exit animation starts only if no animation is already running, so a repeated
            // call does not restart it. The view is not set to GONE here.
            if (animation == null) {
                startAnimation(mEpgOverlayExitAnimation)
            }
        } else {
            setVisibility(View.GONE)
            // When the filter panel is open, the buttons are recomputed first. The panel is closed
            // only if other buttons remain, so a filter-only overlay keeps it.
            if (filterOverlayView.filterContainer.visibility == View.VISIBLE) {
                updateButtons()
                if (!isOnlyFilterVisible()) {
                    filterOverlayView.hide(false)
                }
            }
        }
        // The stored dismissal reason is cleared on every hide, animated or not.
        EpgStateHolder.getInstance().overlayDismissalReason = null
    }

    /**
     * Unlike hide(false), this does not refresh the buttons and always closes an open filter
     * panel.
     */
    fun hideAll() {
        setVisibility(View.GONE)
        if (filterOverlayView.filterContainer.visibility == View.VISIBLE) {
            filterOverlayView.hide(false)
        }
    }

    /**
     * Swaps the button column for the filter panel. The layout's enter animation plays only when
     * the layout was hidden, and then the panel itself shows without animation.
     */
    fun showButtons(animate: Boolean) {
        val wasVisible = visibility == View.VISIBLE
        setVisibility(View.VISIBLE)
        buttonsOverlay.visibility = View.GONE
        if (!wasVisible && animate) {
            startAnimation(mEpgOverlayEnterAnimation)
            filterOverlayView.show(false)
        } else {
            filterOverlayView.show(animate)
        }
    }

    interface Listener {
    }

    /** The hint beside the filter button, shown while the button has focus. */
    val filterButtonHint: TextView by lazy { findViewById<TextView>(R.id.filter_button_hint) }
}
