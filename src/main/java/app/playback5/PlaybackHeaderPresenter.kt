/*
 * Fills the player's title header for the content being played and announces the result to
 * TalkBack. The header holds the channel, title, subtitle, time, rating, quality tag, logos and
 * favorite icon. bindPlayback picks the current content and passes it to bindContent, which
 * chooses how to find the channel and program for each kind of content. For some recordings and
 * channels, bindContent fetches the session's program off the main thread and hands it to a
 * PlaybackObserver built with this presenter. Announcements go through a subject debounced by 400
 * ms, so only the last of a quick burst of binds is spoken. At most one program fetch is held in
 * playbackSubscription at a time.
 */
package app.playback5

import android.content.res.Resources
import android.view.View
import android.widget.TextView
import app.di2.AppComponent
import app.images.ImageSize
import app.disk.ValueProvider
import app.media.PlaybackSession as MediaPlaybackSession
import app.playback.PlaybackSessionProvider
import app.provider.TaskDispatcher
import app.statemachine.PlaybackObserver
import app.guide.AppUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.MediaErrorUtils
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.parental.ParentalControls
import com.symerex.client.connect.core.ui.ImageBinder
import com.symerex.client.connect.core.ui.ProviderLogoBinder
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.core.util.metadata.TemplateFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import com.symerex.client.connect.core.epg.channel

class PlaybackHeaderPresenter {
    val logger: AppLogger
    /**
     * Every header announcement passes through this subject. The debounce set up in init turns a
     * burst of publishes into one spoken string.
     */
    val metadataSubject = PublishSubject.create<String>()
    val providerLogoLoader = ProviderLogoBinder()
    var queryDebounceSubscription: Disposable?

    init{
        logger = AppLogger.getInstance()
        // With a 400 ms debounce, publishes at 0 ms and 300 ms yield one announcement of the
        // second string at about 700 ms. The debounce timer runs on the computation scheduler, so
        // the announcement is made off the main thread.
        this.queryDebounceSubscription = metadataSubject
            .debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe(SearchQueryConsumer)
    }
    /**
     * Holds the pending program fetch started by bindContent. It is disposed at the start of each
     * bindContent.
     */
    var playbackSubscription: Disposable? = null

    /**
     * Does nothing unless TalkBack is on. Reads only visible views, preferring their content
     * description, in the order channel, title, subtitle, quality tag, rating, time.
     */
    fun publishMetadata(t: PlaybackHeaderViewHolder?) {
        val accessibilityHelper = AppManager.dependencyProvider.getAccessibilityHelper()
        if (!accessibilityHelper.isTalkBackEnabled() || t == null) {
            return
        }
        val channel = getVisibleText(t.channelNameTextView)
        // The title is read from its text rather than through getVisibleText, because
        // bindContentMetadata sets the title's content description to the content id.
        val title =
            if (t.titleTextView.visibility == View.VISIBLE) t.titleTextView.text.toString() else null
        val metadataString: String = StringUtils.listToSpacedString(
            channel, title, getVisibleText(t.subtitleTextView),
            getVisibleText(t.qualityTagTextView), getVisibleText(t.ratingTextView),
            getVisibleText(t.timeTextView)
        )
        metadataSubject.onNext(metadataString)
    }

    /**
     * Uses the parental-controls current content whenever that component is initialized, even when
     * that content is null, in which case nothing is bound. Otherwise it uses the player state's
     * content.
     */
    fun bindPlayback(playbackHeaderVH: PlaybackHeaderViewHolder) {
        val session = MediaPlaybackSession.getInstance()
        val state = session.getPlayerState()
        var data: ContentData?
        if (ParentalControls.initialized) {
            data = ParentalControls.currentContent
        } else {
            data = if (state != null) state.contentData else null
        }
        if (data != null) {
            bindContent(playbackHeaderVH, data)
        }
    }

    fun bindContent(
        t: PlaybackHeaderViewHolder?,
        contentData: ContentData
    ) {
        if (t == null) return
        // Disposing first stops an older fetch from later overwriting this content's header.
        playbackSubscription?.dispose()
        playbackSubscription = null
        // Programs and live content take their metadata from the program data. Their channel is
        // looked up in the EPG by the program's channel id.
        if (contentData.type == ContentData.Type.PROGRAM
            || contentData.isLive()
        ) {
            val epgRepository =
                (AppManager.dependencyProvider.component as AppComponent).getEpgRepository()
            val ch = epgRepository.getChannel(contentData.programData?.channel_id)
            setChannelName(ch, t)
            bindContentMetadata(
                t,
                ContentDataMapper.fromProgram(contentData.programData)
            )
            setProgramTime(t, contentData)
        } else if (contentData.isVod()) {
            t.channelNameTextView.visibility = View.GONE
            bindContentMetadata(t, contentData)
        } else {
            // Recordings and catch-up find their channel in the EPG by the recording's channel id,
            // while other content carries its channel directly. If no channel is found,
            // setChannelName leaves the channel line unchanged.
            var channel: Channel? = null
            if (contentData.isRecording || contentData.isCatchUp()) {
                val recording = contentData.recording
                if (recording != null && !StringUtils.isEmpty(recording.channel_id)) {
                    val channelId = recording.channel_id
                    val component = AppManager.dependencyProvider.component as AppComponent
                    val epgRepository = component.getEpgRepository()
                    channel = epgRepository.getChannel(channelId)
                }
            } else {
                channel = contentData.channel
            }
            setChannelName(channel, t)
            val session = MediaPlaybackSession.getInstance()
            val programContent: ContentData?
            val state = session.getPlayerState()
            val epgProgram: EpgProgramEntry?
            if (state != null) {
                programContent = state.programContent

            } else {
                programContent = null
            }
            if (programContent != null) {
                epgProgram = EpgProgramEntry(
                    programContent.programData
                )
            } else {
                epgProgram = null
            }
            // The player's program content is used only when the player holds this same content,
            // matched by id. epgProgram is non-null exactly when programContent is.
            if (epgProgram != null && state!!.contentData?.id == contentData.id) {
                bindContentMetadata(t, state.programContent)
                // Catch-up content that is not a recording shows no program time
                if (!(contentData.isCatchUp() && !contentData.isRecording)) {
                    setProgramTime(t, state.programContent)
                }
            } else {
                val type = contentData.type
                val mediaType: MEDIA_TYPE
                // Only individual recordings are fetched as RECORDING; every other kind reaching
                // here is fetched as LIVE.
                if (type == ContentData.Type.INDIVIDUAL_RECORDING) {
                    mediaType = MEDIA_TYPE.RECORDING
                } else {
                    mediaType = MEDIA_TYPE.LIVE
                }
                // A recording without program data is bound from its own fields and announced at
                // once, with no fetch.
                if (MEDIA_TYPE.RECORDING == mediaType && contentData.programData == null) {
                    bindContentMetadata(t, contentData)
                    publishMetadata(t)
                } else {
                    if (playbackSubscription != null) {
                        playbackSubscription!!.dispose()
                        playbackSubscription = null
                    }
                    val request = PlaybackSessionProvider.SessionRequest(
                        mediaType,
                        contentData.id
                    )
                    request.checkInProgress = false
                    val sessionProvider = PlaybackSessionProvider(request)
                    // Fetches the session model on the io scheduler and reduces it to its program
                    // content with ProgramExtractor. The result is delivered on the main thread to
                    // PlaybackObserver, and errors go to TaskDispatcher with the media type.
                    playbackSubscription = sessionProvider.fetchSessionModel()
                        .map(ProgramExtractor)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            PlaybackObserver(
                                this,
                                t,
                                contentData,
                                5
                            ), TaskDispatcher(7, this, mediaType)
                        )
                }
            }
        }
        // The network logo, favorite icon and provider logo are set for every kind of content
        // right away, even while a program fetch is still pending.
        val logoView = t.logoView
        val resources: Resources = logoView.resources
        // Width and height read the same dimension, so the logo box is square.
        val logoWidth = resources.getDimensionPixelSize(2131165504)
        val logoHeight = resources.getDimensionPixelSize(2131165504)
        ImageBinder.loadImage(
            contentData, logoView, "media_player_network_logo",
            ImageSize(logoWidth, logoHeight)
        )
        // The favorite icon shows only when favorites mode is available, the content has a
        // non-empty favorite id, and that id is a favorite channel. Every other case hides the
        // icon. The provider logo is bound in every case.
        val favoritesEnabled = ClientUtils.isFavoritesModeAvailable()
        val iconView = t.favoriteIconView
        if (favoritesEnabled) {
            val contentId = contentData.getFavoriteId()
            if (StringUtils.isNotEmpty(contentId)) {
                val favoritesMgr = AppManager.dependencies.getFavoritesManager()
                if (favoritesMgr.isFavoriteChannel(contentId!!)) {
                    if (iconView != null) {
                        iconView.visibility = View.VISIBLE
                        providerLogoLoader.bind(t.providerLogoView, contentData, "media_player_provider_logo")
                    } else {
                        providerLogoLoader.bind(t.providerLogoView, contentData, "media_player_provider_logo")
                    }
                    // Returns early so the icon is not hidden by the code below.
                    return
                }
            }
        }
        if (iconView != null) {
            iconView.visibility = View.GONE
        }
        providerLogoLoader.bind(t.providerLogoView, contentData, "media_player_provider_logo")
    }

    companion object {
        const val NONE = 0
        private fun setProgramTime(
            t: PlaybackHeaderViewHolder,
            data: ContentData
        ) {
            // Without program data the time line is hidden.
            if (data.programData == null) {
                t.timeTextView.visibility = View.GONE
                return
            } else {
                val builder = StringBuilder()
                val program = data.programData
                if (program != null) {
                    // Program times are in seconds and are scaled to milliseconds; a start_time of
                    // 3600 becomes 3,600,000 ms.
                    builder.append(
                        TimeUtils.formatTimeRange(
                            program.start_time * 1000L,
                            program.end_time * 1000L,
                            0,
                                ClientUtils.is24HourTimeFormatEnabled(),
                            TimeFormatter.getCurrentFormat()
                        )
                    )
                    val date = Date(program.start_time * 1000L)
                    val now = TimeUtils.formatDate(TimeUtils.getCurrentDate(), "MMM dd")
                    val programTimeSubtitle = TimeUtils.formatLocalizedDate(
                        "MMM dd",
                        date, ValueProvider().get()
                    )
                    // The date is appended only when the program's day differs from today's. Both
                    // are compared as month-and-day text ignoring case, so the year plays no part.
                    if (!programTimeSubtitle.equals(now, ignoreCase = true)) {
                        builder.append(", ").append(programTimeSubtitle)
                    }
                }
                val text = builder.toString()
                t.timeTextView.text = text
                val separator: String =
                    AppManager.dependencies.localizedStrings.getString(R.string.voice_over_program_time_button)
                // Each dash in the range is replaced with a localized string, so a screen reader
                // speaks the range instead of reading a dash.
                val description = text.replace("-", separator)
                t.timeTextView.contentDescription = description
                t.timeTextView.visibility = View.VISIBLE
            }
        }

        private fun setChannelName(
            ch: Channel?,
            t: PlaybackHeaderViewHolder
        ) {
            // A null channel returns at once, leaving the channel line as it was before.
            if (ch == null) {
                return
            }
            if (FeatureFlags.isChannelNameEnabled) {
                t.channelNameTextView.visibility = View.VISIBLE
                val channelName = AppUtils.getChannelName(ch)
                val channelNameView = t.channelNameTextView
                channelNameView!!.text = channelName
                val tmpl = AppManager.dependencies.localizedStrings.getString(R.string.voice_over_player_channel_number)
                // The spoken description joins the channel number, a localized string and the
                // channel name.
                val descr = StringUtils.listToSpacedString(ch.channelNumber.toString(), tmpl, channelName)
                channelNameView.contentDescription = descr
            } else {
                t.channelNameTextView.visibility = View.GONE
            }
        }

        /**
         * Hidden views give null. A non-empty content description takes precedence over the
         * visible text.
         */
        private fun getVisibleText(view: TextView): String? {
            if (view.visibility != View.VISIBLE) {
                return null
            }
            if (StringUtils.isNotEmpty(view.contentDescription)) {
                return view.contentDescription.toString()
            }
            return view.text.toString()
        }

        /**
         * Receives the debounced header string and announces it through the accessibility helper.
         */
        private object SearchQueryConsumer : Consumer<String> {
            override fun accept(value: String) {
                val accessibilityHelper = AppManager.dependencyProvider.getAccessibilityHelper()
                accessibilityHelper.announce(value!!)
            }
        }
        private fun bindContentMetadata(
            t: PlaybackHeaderViewHolder,
            data: ContentData
        ) {

            val title = ClientUtils.buildTitleText(data)
            val titleTextView = t.titleTextView
            if (StringUtils.isNotEmpty(title)) {
                titleTextView!!.text = title
                titleTextView.visibility = View.VISIBLE
            } else {
                titleTextView!!.visibility = View.GONE
            }

            val descr = data.id

            // The content id is set as the description even when the title is hidden.
            titleTextView!!.contentDescription = descr
            if (StringUtils.isNotEmpty(title)) titleTextView.visibility = View.VISIBLE
            val titleText = title!!

            // Content counts as a movie when its categories contain "movies". Movies get the year
            // as subtitle; other content gets season and episode with the title, plus an
            // accessible form used as the description.
            var isMovie = false
            val categories = data.getCategories()
            if (categories != null && categories!!.contains("movies")) {
                isMovie = true
            }
            val subtitle: String
            val subtitleDescription: String
            if (isMovie) {
                subtitle = TemplateFormatter.format(data, "{year}")
                subtitleDescription = subtitle
            } else {
                subtitle = TemplateFormatter.format(data, "{season_and_episode} - {title}")
                subtitleDescription =
                    TemplateFormatter.format(data, "{season_and_episode_accessibility} - {title}")
            }

            val subtitleTextView = t.subtitleTextView
            // The subtitle is hidden when it is empty or equals the title ignoring case, so the
            // same text is not shown twice.
            if (StringUtils.isNotEmpty(subtitle) && titleText.lowercase() != subtitle.lowercase()) {
                subtitleTextView!!.text = subtitle
                subtitleTextView.contentDescription = subtitleDescription
                subtitleTextView.visibility = View.VISIBLE
            } else {
                subtitleTextView!!.visibility = View.GONE
            }

            val rating = TokenTranslationMaps.formatContentToken(data, "parental_guidance_rating")
            val aspectRatio = TokenTranslationMaps.formatContentToken(data, "media_aspect_ratio")


            val ratingTextView = t.ratingTextView
            // The rating view is always made visible, even when the rating text is empty.
            ratingTextView!!.visibility = View.VISIBLE
            ratingTextView!!.text = rating

            val config = AppManager.dependencies.getClientConfig()
            val showQualityTag = config.isEnabled("show_video_quality_tag")

            val qualityTagTextView = t.qualityTagTextView
            // The quality tag needs three things: the client flag, a label config for the aspect
            // ratio with shouldDisplay set, and a non-empty display key. Its text and description
            // are looked up in the localized store by their keys.
            if (showQualityTag) {
                val mediaQualityConfig = MediaErrorUtils.getQualityLabelConfig(aspectRatio)

                if (mediaQualityConfig != null && mediaQualityConfig!!
                        .shouldDisplay && StringUtils.isNotEmpty(mediaQualityConfig!!.displayTextKey)
                ) {
                    val localStore = AppManager.dependencies.localizedStrings
                    qualityTagTextView!!.visibility = View.VISIBLE
                    qualityTagTextView!!.text =
                        localStore.lookupString(mediaQualityConfig!!.displayTextKey)
                    qualityTagTextView!!.contentDescription =
                        localStore.lookupString(mediaQualityConfig!!.accessibilityTextKey)
                } else {
                    qualityTagTextView!!.visibility = View.GONE
                }
            } else {
                qualityTagTextView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Binds a program fetched for [content] into the header: its titles, its time unless [content]
     * is a live channel (then only the titles change), and announces the result.
     */
    fun bindFetchedProgram(t: PlaybackHeaderViewHolder, content: ContentData, program: ContentData) {
        bindContentMetadata(t, program)
        if (!content.isLive()) {
            setProgramTime(t, program)
        }
        publishMetadata(t)
    }
}
