/*
 * Base Leanback row presenter for content detail rows: it inflates the row layout, leaves
 * view-holder creation, binding and view logging to subclasses, then restores focus and sets up
 * inline preview playback. Focus memory is shared state. When playbackEnabled is true,
 * wrapFocusHandlers installs FocusListenerWrapper, which writes the focused view's id into
 * lastFocusedId. Each bind of a non-placeholder row records its key in lastItemKey for the next
 * bind to compare against. For a program airing now on a playable, available channel, an
 * attach-state listener ties preview playback to the row's view group. Helpers build OTT logo
 * buttons with a focus chain, pick the default or OTT play button, and pin focus at the ends of a
 * row of visible views.
 */
package app.tv.details

import android.content.Context
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.fragment.app.FragmentActivity
import androidx.leanback.widget.RowPresenter
import app.content.ContentAvailability
import app.di2.AppComponent
import app.playback5.PlaybackHeaderContainer
import androidx.leanback.widget.RowPresenter.ViewHolder as ContentRowViewHolder
import app.lineup.LineupUtils
import app.nav.ClickHandler
import app.player.PlaybackManager
import app.filter.AttachStateListener
import app.playback5.InlinePlayerHelper
import app.recording.series.RecordKeyController
import tv.inline.ContentWrapper as ContentRowModel
import app.ui.click.ClickWrapper
import app.ui.handlers.ButtonClickListener
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgClickListener
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import com.symerex.client.connect.core.ott.OTTDeeplinkHandler
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.ui.AnimatedButton
import com.symerex.client.connect.core.ui.AnimatedSimpleDraweeView
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ViewPostRunnable
import com.symerex.client.rest.data.ImageData
import com.symerex.client.rest.data.MediaData
import com.symerex.client.rest.data.OttApp

abstract class ContentRowPresenter<T : ContentRowModel, V : ContentRowViewHolder>(
    activity: FragmentActivity,
    tvRecordButtonPresenter: RecordKeyController,
    layoutId: Int,
    actionListener: ActionListener,
    playbackEnabled: Boolean
) : RowPresenter() {

    val tvRecordPresenter: RecordKeyController = tvRecordButtonPresenter
    val layoutId: Int = layoutId
    val activity: FragmentActivity = activity
    val actionListener: ActionListener = actionListener
    val playbackEnabled: Boolean = playbackEnabled
    val helper = InlinePlayerHelper()

    abstract fun bindViewHolder(vh: V, model: T)

    abstract fun logRowView(vh: V, model: T)

    /**
     * Id of the view that last gained focus inside a wrapped view, written by
     * FocusListenerWrapper; onBindRowViewHolder consumes it and clears it back to null after
     * binding any non-placeholder row.
     */
    var lastFocusedId: Int? = null
    /**
     * Key of the last non-placeholder row bound; it is compared before being updated, so during
     * the focus check it holds the previous bind's key.
     */
    var lastItemKey = 0

    val ottAppProvider: OttAppProvider = AppManager.dependencies.getOttAppProvider()
    val deeplinkHandler: OTTDeeplinkHandler = AppManager.dependencies.getOttDeeplinkHandler()

    /**
     * With no header presenter the rows draw no header, and turning the select effect off keeps
     * Leanback from applying its selection dimming to rows.
     */
    init {
        headerPresenter = null
        selectEffectEnabled = false
    }

    /**
     * Called by createRowViewHolder with the view inflated from layoutId; the holder returned must
     * really be a V, because onBindRowViewHolder casts it without a check.
     */
    abstract fun createViewHolder(view: View): RowPresenter.ViewHolder

    /**
     * Populates the container with OTT provider buttons.
     *
     * @param model row model
     * @param providers list of OTT provider media
     *
     */
    fun populateProviderIcons(
        model: T,
        providers: List<MediaData>,
        moreInfoButton: AnimatedButton,
        ottProviderIconContainer: LinearLayout,
        context: Context
    ) {

        // Icons are built and collected first, then linked for focus in a second pass, because
        // each link needs the id of the next icon.
        val providerIcons: MutableList<AnimatedSimpleDraweeView> = ArrayList()
        var i = 0
        for (data in providers) {
            val imgbtn = AnimatedSimpleDraweeView(context, null)
            // Ids follow list order (0, 1, 2, ...), and the focus links below use them to reach
            // each neighbour.
            imgbtn.id = i++
            //set the size of the image view
            val imgParam = LinearLayout.LayoutParams(
                context.resources.getDimensionPixelSize(2131166711),
                context.resources.getDimensionPixelSize(2131166710)
            )
            imgParam.gravity = Gravity.CENTER
            imgParam.setMargins(
                0, 0, context.resources.getDimensionPixelSize(
                    2131165523
                ), 0
            )
            imgbtn.requestLayout()
            imgbtn.setLayoutParams(imgParam)
            // The MediaData is kept as the tag, and the click listener below plays that same
            // provider entry.
            imgbtn.setTag(data)
            imgbtn.setClickable(true)
            imgbtn.setFocusable(true)
            imgbtn.setScaleType(ImageView.ScaleType.FIT_XY)
            imgbtn.setCropToPadding(true)
            imgbtn.setOnClickListener(EpgClickListener(data, this, model, EpgClickListener.KIND_OTT_PLAY))
            imgbtn.setBackground(
                context.resources
                    .getDrawable(2131231442, context.theme)
            )
            imgbtn.setImageResource(2131231456)
            // When the provider has no logo, the Fresco load is skipped and the static image
            // resource set above stays visible.
            val provider = AppManager.dependencies.getOttAppProvider().getLogo(data.providerId)
            if (provider != null) {
                val logoImg = ImageData()
                logoImg.id = provider.id
                val builder = FrescoImage.Builder(imgbtn)
                builder.tag = "info_module_ott_logo"
                builder.image(logoImg)
                builder.sizeFromDimens(2131166711, 2131166710)
                builder.sizeFromIntegers(2131493053, 2131493053)
                builder.load()
            }
            providerIcons.add(imgbtn)
        }

        val numProviders: Int = providerIcons.size
        val lastProviderIcon: View? = providerIcons.lastOrNull()
        var j = 0
        // Example with icons A, B, C: moreInfoButton's right goes to A, and A's left goes back to
        // it. A and B, then B and C, link both ways, and C's right points at itself so focus
        // cannot leave to the right. A single icon is both first and last, so its left is
        // moreInfoButton and its right is itself. With no providers nothing is added and
        // moreInfoButton keeps its links.
        for (imgbtn in providerIcons) {
            if (j == 0) {
                moreInfoButton.setNextFocusRightId(imgbtn.id)
                imgbtn.setNextFocusLeftId(moreInfoButton.id)
            }
            if (j + 1 < numProviders) {
                imgbtn.setNextFocusRightId(providerIcons[j + 1].id)
                providerIcons[j + 1].setNextFocusLeftId(providerIcons[j].id)
            }
            if (imgbtn == lastProviderIcon) {
                imgbtn.setNextFocusRightId(imgbtn.id)
            }
            ottProviderIconContainer.addView(imgbtn)
            j++
        }

    }

    /**
     * Wraps the existing focus change listener (when playback is enabled) and the existing
     * click listener of each view.
     *
     * @param views fields to be wrapped
     */
    fun wrapFocusHandlers(vararg views: View) {
        // Every view gets a ClickWrapper, while the focus wrapper is installed only when playback
        // is enabled.
        for (v in views) {
            if (playbackEnabled) {
                val currentFocusListener = v.onFocusChangeListener
                v.onFocusChangeListener = FocusListenerWrapper(this, currentFocusListener)
            }

            var clickListener: View.OnClickListener? = null
            // View has no public getter for its click listener, so the listener is read from the
            // private ListenerInfo holder by reflection. A view with no listener yet makes the
            // field read or the cast throw. That case, like any reflection failure, is logged and
            // null is passed to the wrapper.
            try {
                val listenerInfoField =
                    Class.forName("android.view.View").getDeclaredField("mListenerInfo")
                listenerInfoField.isAccessible = true
                val listenerInfo = listenerInfoField[v]
                val clickListenerField = Class.forName("android.view.View\$ListenerInfo")
                    .getDeclaredField("mOnClickListener")
                clickListener =
                    clickListenerField[listenerInfo] as View.OnClickListener
            } catch (ex: Exception) {
                Log.e("Reflection", "Exception! $ex")
            }
            v.setOnClickListener(
                ClickWrapper(3, this, clickListener)
            )
        }
    }

    /**
     * Inflated without attaching to parent, since the list adds the row view itself.
     */
    override fun createRowViewHolder(parent: ViewGroup): RowPresenter.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return createViewHolder(view)
    }

    /**
     * Both casts are unchecked because of type erasure, so the item must be a T and the holder the
     * V made by createViewHolder.
     */
    override fun onBindRowViewHolder(vh: RowPresenter.ViewHolder, unsafeItem: Any) {
        super.onBindRowViewHolder(vh, unsafeItem)
        val contentRow = unsafeItem as T
        bindViewHolder(vh as V, contentRow)
        logRowView(vh as V, contentRow)

        // Handle retaining focus and setting video preview
        val view = vh.view
        // Focus is restored only when the row bound now has the same key as the previous
        // non-placeholder bind. Example: key 7 is bound, view 42 gets focus, and key 7 is rebound,
        // so view 42 is focused again. If key 9 is bound instead, nothing is focused but
        // lastFocusedId is still cleared. A placeholder row leaves it untouched for a later bind.
        if (lastFocusedId != null) {
            val contentData = contentRow.getContentData()
            if (contentData != null && !contentData.isPlaceholder()) {
                if (contentRow.getKey() == lastItemKey) {
                    // Request focus on the previously selected field
                    val focusedView = view.findViewById<View>(lastFocusedId!!)
                    // Off Fire TV with the UI config enabled, focus is deferred by posting with a
                    // 100 ms delay; otherwise it is requested at once and a follow-up runnable is
                    // posted to the view's queue.
                    if (AppManager.getDeviceType() != DeviceType.FIRE_TV
                        && AppManager.dependencyProvider.getUiConfig().isEnabled()
                    ) {
                        focusedView?.postDelayed(ViewPostRunnable(focusedView, 0), 100)
                    } else {
                        focusedView?.requestFocus()
                        focusedView?.post(ViewPostRunnable(focusedView, 1))
                    }
                }
                // Reset row selection ID
                lastFocusedId = null
            }
        }

        // Update preview
        if (playbackEnabled && vh is PlaybackHeaderContainer && contentRow.hasPreview()) {
            val contentData = contentRow.getContentData()!!
            val playbackController = vh.getPlaybackController()
            val viewGroup = vh.getViewGroup()
            // Preview playback is wired only for a program airing now, with the user logged in and
            // the content not blocked by parental controls.
            val currentActivity = activity
            if (currentActivity != null && contentData.type == ContentData.Type.PROGRAM && contentData.isAiring()
                && AppManager.dependencies.getLoginController().loginStatus == LoginStatus.LoggedIn
                && !ParentalControls.isContentBlocked(contentData)
            ) {
                // The channel is looked up by the program's channel id. It must be playable by
                // MediaPlaybackHelper, present in the dependencies' EPG repository and have
                // available offers before any listener is added.
                val channel = (AppManager.dependencyProvider.component as AppComponent).getEpgRepository()
                    .getChannel(contentData.program?.channel_id)
                if (channel != null && MediaPlaybackHelper.isChannelPlayable(channel)) {
                    val channelData = channel.channelData
                    if (AppManager.dependencies.getEpgRepository().getChannel(channelData.id) != null
                        && ContentAvailability.isAvailable(channelData.offers)
                    ) {
                        // Nothing is played here; AttachStateListener receives the view group's
                        // attach and detach events, along with the controller, activity and
                        // channel.
                        viewGroup.addOnAttachStateChangeListener(
                            AttachStateListener(playbackController, currentActivity, viewGroup, channel)
                        )
                    }
                }
            }
        }

        // Recorded last, after the focus check, so the next bind compares against this row.
        val contentData = contentRow.getContentData()
        if (contentData != null && !contentData.isPlaceholder()) {
            lastItemKey = contentRow.getKey()
        }
    }

    /**
     * Sets up the play buttons.
     * Shows either the default play button or the OTT provider custom play button.
     *
     * @param playButton play button
     * @param ottPlayButton custom play button
     * @param model header data model
     */
    fun bindPlayButtons(
        playButton: AnimatedButton,
        ottPlayButton: AnimatedSimpleDraweeView,
        model: T
    ) {
        // The OTT button is used only when OTT is enabled in the lineup and the model names an OTT
        // provider; in every other case the default button is handled.
        val hasOttButton = LineupUtils.isOttEnabled() && model.getOttProvider() != null
        // Hide or show play button depending on whether program is playable
        if (hasOttButton) {
            playButton.visibility = View.GONE
            ottPlayButton.visibility = View.VISIBLE
            val ottApp = LineupUtils.getOttMedia(model.getContentData())
            if (ottApp != null) {
                // The logo is the first image of the provider's OttApp whose name matches the LOGO
                // label; with no such app or image no load is started.
                val ottAppData: OttApp? =
                    (AppManager.dependencies.getOttAppProvider().apps as Map<*, *>)[ottApp.providerId] as OttApp?
                val imageData: ImageData? = ottAppData?.getImages()?.firstOrNull { it.name == OttAppProvider.ImageName.LOGO.label }
                if (imageData != null) {
                    val builder = FrescoImage.Builder(ottPlayButton)
                    builder.tag = "info_module_ott_play_icon"
                    builder.image(imageData)
                    builder.sizeFromIntegers(2131492967, 2131492966)
                    builder.load()
                }
            }
            // The click listener is set even when ottApp is null or no logo was found.
            ottPlayButton.setOnClickListener(
                EpgClickListener(
                    ottApp, this, model, 1
                )
            )
        } else {
            ottPlayButton.visibility = View.GONE
            val playableContent = model.getOttProvider() != null
            // Play shows only when there is content data, the model has no OTT provider and
            // MediaPlaybackHelper reports the content playable. Example: with OTT disabled but a
            // provider set, playableContent is true, so canPlay is false and the default button is
            // hidden as well.
            val canPlay = (model.getContentData()?.let { Content ->
                if (!playableContent) {
                    AppManager.instance.getPlaybackManager()
                    PlaybackManager.Companion.prepare()
                    MediaPlaybackHelper.isPlayable(Content)
                } else {
                    false
                }
            } ?: false)
            playButton.visibility =
                if (canPlay) View.VISIBLE else View.GONE
            // The listener is attached whether or not the button is visible.
            playButton.setOnClickListener(
                ClickHandler(
                    5,
                    model,
                    this
                )
            )
        }
    }

    companion object {

        /**
         * Chooses one of two localized strings by the recording flag; the !! throws if the lookup
         * returns null.
         */
        @JvmStatic
        fun getRecordLabel(recording: Boolean): String {
            return if (recording) AppManager.dependencies.getLocalizedStrings()
                .getString(2132017326)!! else AppManager.dependencies.getLocalizedStrings()
                .getString(2132017365)!!
        }

        /**
         * Clears the horizontal focus links of the visible views and keeps focus
         * from leaving the first and the last of them.
         *
         * @param views array of views
         */
        @JvmStatic
        fun linkVisibleViews(vararg views: View) {
            val visibleViews: MutableList<View> = ArrayList()
            for (v in views) {
                if (v.visibility == View.VISIBLE) {
                    visibleViews.add(v)
                }
            }

            // Example: A visible, B gone, C visible. A and C lose their left and right links, A's
            // left points at A and C's right at C, and B is left unchanged. A single visible view
            // points both ways at itself; with none visible nothing changes.
            if (visibleViews.isNotEmpty()) {
                for (v in visibleViews) {
                    // NO_ID hands inner moves back to the default focus search and drops links
                    // that were set earlier.
                    v.nextFocusLeftId = View.NO_ID
                    v.nextFocusRightId = View.NO_ID
                }
                visibleViews[0].nextFocusLeftId = visibleViews[0].id //Don't allow left navigation of the first visible item
                visibleViews[visibleViews.size - 1].nextFocusRightId =
                    visibleViews[visibleViews.size - 1].id //Don't allow right navigation of the last visible item
            }
        }
    }
}
