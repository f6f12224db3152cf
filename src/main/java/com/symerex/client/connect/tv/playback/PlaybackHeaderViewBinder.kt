/*
 * Fills a playback header's views (channel name, title, subtitle, rating, quality tag, program
 * time, favourite icon, logo) from a ContentData. The data source depends on the kind of content:
 * program data for programs and scheduled programs, the ContentData itself for VOD, and for other
 * content either the session's currently playing program or a program data request loaded on the
 * io scheduler and bound on the main thread. Each bindHeader call cancels the previous request, so
 * only one is held at a time. Joined visible texts go through a subject that debounces them before
 * the voice-over announces them. The companion functions hold no state and take the views
 * explicitly.
 */
package com.symerex.client.connect.tv.playback

import android.view.View
import android.widget.TextView
import com.hay.tv.platform.R
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ConfigProvider
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.epg.ProgramInfo
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.ui.ChannelLogoBinder
import com.symerex.client.connect.core.ui.ContentStateBinder
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.metadata.TemplateFormatter as MetadataFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.util.StringUtils as AccessibilityTextJoiner
import com.symerex.client.util.TimeUtil
import common.CloseableUtils
import errors.ErrorHandler
import app.media.PlaybackSession as MediaSessionHolder
import playbackmodel.ProgramDataRequest
import rx.Subscription
import rx.schedulers.Schedulers
import rx.subjects.PublishSubject
import rx.android.schedulers.AndroidSchedulers as UiSchedulers
import java.util.Locale
import java.util.concurrent.TimeUnit

/** Binds data to a [PlaybackHeaderViews] view wrapper */
class PlaybackHeaderViewBinder {
    val logger: AppLogger = AppLogger.instance()

    /**
     * The pending program data request started by bindHeader. Unsubscribing it on the next
     * bindHeader stops a late result for earlier content from overwriting the header.
     */
    var programDataSubscription: Subscription? = null
    val descriptionSubject = PublishSubject.create<String>()
    /**
     * Announces a text only after 400 ms pass with no newer one. For example, texts queued at 0 ms
     * and 300 ms produce a single announcement of the second text, at about 700 ms. The
     * announcement runs on an Rx scheduler thread, not the caller's thread.
     */
    val speechSubscription: Subscription = descriptionSubject
            .debounce(400, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.computation())
            .subscribe { item -> AppManager.manager.voiceOver().announce(item) }
    val channelLogoBinder = ChannelLogoBinder()

    /**
     * Get the content description, or else the text, of a TextView if it is visible
     * @param textView
     * @return the content description if not empty, else the text, or null if the view is not visible
     */
    fun getTextIfVisible(textView: TextView): String? {
        // Both INVISIBLE and GONE views return null, so hidden views drop out of the joined
        // announcement.
        if (textView.visibility != View.VISIBLE) {
            return null
        }
        // The content description is preferred because the binders put spoken forms there, such as
        // the program time with its dash replaced by a word.
        return when {
            AccessibilityTextJoiner.isNotEmpty(textView.contentDescription) ->
                textView.contentDescription.toString()

            else ->
                textView.text.toString()
        }

    }

    /**
     * Join the visible header texts and queue them for the screen reader.
     */
    fun queueAccessibilityDescription(views: PlaybackHeaderViews?) {
        // Nothing is queued when announcements are off or views is null. The title is read from
        // its text and skips its content description.
        if (AppManager.manager.voiceOver().isAnnouncementEnabled && views != null) {
            val text = AccessibilityTextJoiner.join(
                    getTextIfVisible(views.channelName),
                    if (views.title.visibility == View.VISIBLE) views.title.text.toString() else null,
                    getTextIfVisible(views.subtitle),
                    getTextIfVisible(views.qualityTag),
                    getTextIfVisible(views.rating),
                    getTextIfVisible(views.programTime))
            // Only pushes the text; the speech itself happens later through the debounced
            // speechSubscription.
            descriptionSubject.onNext(text)
        }
    }

    /**
     * Picks a data source by content kind, binds the text views, then always binds content
     * actions, the favourite icon and the logo. For one branch the titles arrive later from a
     * request.
     */
    fun bindHeader(contentData: ContentData, views: PlaybackHeaderViews?) {
        // The previous request is cancelled before the null check, so a call with null views still
        // drops a pending result.
        programDataSubscription?.unsubscribe()
        programDataSubscription = null
        if (views == null) {
            return
        }

        if (contentData.type == ContentData.Type.PROGRAM || contentData.isScheduledProgram()) {
            // Programs take their channel from the program data's channel_id, not from
            // contentData.channel.
            val channel = AppManager.dependencies.getEpgRepository().getChannel(contentData.programData.channel_id)
            bindChannelName(channel, views)
            val program = ContentDataMapper.fromProgram(contentData.programData)
            bindTitles(program, views)
            bindProgramTime(contentData, views)

        } else if (contentData.isVod()) {
            // VOD has no channel, so the channel name is hidden. Program time is not touched here.
            views.channelName.visibility = View.GONE
            bindTitles(contentData, views)

        } else {
            // Content from a recording takes its channel from the recording's channel id
            var channel: Channel? = null

            // Recordings and live content both look up the channel through the recording's
            // channel_id. If the recording is missing or its id is empty, channel stays null and
            // bindChannelName leaves the channel name view as it was.
            if (contentData.fromRecording || contentData.isLive()) {
                val recording = contentData.recording
                if (recording != null && !AccessibilityTextJoiner.isEmpty(recording.channel_id)) {
                    channel = AppManager.dependencies.getEpgRepository().getChannel(recording.channel_id)
                }
            } else {
                channel = contentData.channel
            }
            bindChannelName(channel, views)

            val playbackSession = MediaSessionHolder.instance().playbackSession()
            val currentPlayingProgramData = if (playbackSession?.currentPlayingProgram != null)
                ProgramInfo(playbackSession.currentPlayingProgram.programData) else null
            // True only when a session exists, it has a current program, and its current content
            // has the same id as this content.
            val isCurrentPlayingContent = (playbackSession != null
                    && currentPlayingProgramData != null
                    && playbackSession.currentContent?.id == contentData.id)

            // Use the currently playing program when this content is the one being played
            when {
                isCurrentPlayingContent -> {
                    bindTitles(playbackSession!!.currentPlayingProgram, views)
                    // If the user is currently watching a channel, then only show titles
                    if (!contentData.isLive() || contentData.fromRecording) {
                        bindProgramTime(playbackSession.currentPlayingProgram, views)
                    }
                }

                else -> {
                    // Only INDIVIDUAL_RECORDING is requested as a recording; every other type here
                    // is requested as live.
                    val mediaType = if (contentData.type == ContentData.Type.INDIVIDUAL_RECORDING)
                        MEDIA_TYPE.RECORDING else MEDIA_TYPE.LIVE

                    // A recording without program data is shown with the data we have
                    if (MEDIA_TYPE.RECORDING == mediaType && contentData.programData == null) {
                        bindTitles(contentData, views)
                        // No request is needed, so the announcement is queued at once.
                        queueAccessibilityDescription(views)

                    } else {
                        // Otherwise, the information we have is insufficient, so fetch the full program data
                        val requestBuilder = ProgramDataRequest.Builder(mediaType, contentData.id)
                        requestBuilder.cacheEnabled = false
                        val programDataRequest = ProgramDataRequest(requestBuilder)

                        // The subscription is stored so the next bindHeader can cancel it. Titles
                        // and time are bound, and the announcement queued, only when the request
                        // delivers. Errors go to ErrorHandler with a translator for the same media
                        // type.
                        programDataSubscription = programDataRequest.load()
                                .map { it.currentPlayingProgram }
                                .subscribeOn(Schedulers.io())
                                .observeOn(UiSchedulers.mainThread())
                                .subscribe({ program ->
                                    bindTitles(program, views)

                                    // If the user is currently watching a channel, then only show titles
                                    if (!contentData.isLive() || contentData.fromRecording) {
                                        bindProgramTime(program, views)
                                    }

                                    queueAccessibilityDescription(views)
                                },
                                { ErrorHandler().onError(
                                            MediaErrorDetailsTranslator(mediaType),
                                            it,
                                            null,
                                            this@PlaybackHeaderViewBinder
                                        )
                                })

                    }
                }
            }
        }
        // Reached in every branch, including the request branch before its result arrives, so
        // actions, favourite state and logo show immediately.
        ContentStateBinder.bind(contentData, views.contentActions)
        val showFavorites = ClientUtils.isFavoritesSupported()
        val channelId = contentData.channelId()
        // The favourites manager is only queried when favourites are supported and the channel id
        // is not empty, because of short-circuit evaluation.
        val isFavorite = showFavorites
                && AccessibilityTextJoiner.isNotEmpty(channelId)
                && AppManager.dependencies.getFavoritesManager().isFavoriteChannel(channelId)

        val icon = views.favoriteIcon
        // A header without a favourite icon skips this step.
        icon?.visibility = if (isFavorite) View.VISIBLE else View.GONE
        channelLogoBinder.bind(views.channelLogo, contentData)
    }

    companion object {
        const val defaultIndex = 0

        /**
         * Format the program time range and save the resulting string to the
         * viewHolder Optionally append the program date (e.g. Apr 09) if the program does not start today
         *
         * @param views   The current view holder
         * @param epgData program data
         */
        fun bindProgramTime(epgData: ContentData, views: PlaybackHeaderViews) {
            if (epgData.programData != null) {
                val timeBuilder = StringBuilder()
                // start_time and end_time are in seconds; multiplying by 1000L gives milliseconds
                // in Long arithmetic. For example, 1700000000 becomes 1700000000000.
                val start = epgData.programData.start_time * 1000L
                val finish = epgData.programData.end_time * 1000L

                // Add the program time range
                timeBuilder.append(TimeUtil.formatTimeRange(0, start, finish))

                // Add a date indicator if the program start date is not today
                val today = TimeUtil.format(TimeUtil.now(), "MMM dd")
                val programDate = TimeUtil.format(epgData.programData.start_time * 1000L, "MMM dd")
                // The date is appended only when the "MMM dd" string of the start differs from
                // today's, ignoring case.
                if (!programDate.equals(today, ignoreCase = true)) {
                    timeBuilder.append(", ").append(programDate)
                }
                val programTime = timeBuilder.toString()
                views.programTime.text = programTime

                // Replaces the dash with a word for the screen reader
                val text = AppManager.dependencies.getLocalizedStrings().getString(R.string.accessibility_time_dash_replacement_word)
                // Every "-" in the displayed time is replaced by the localized word. The "MMM dd"
                // date part contains no dash, so only the range separator changes.
                val programTimeAccessibility = programTime.replace("-", text)
                views.programTime.contentDescription = programTimeAccessibility
                views.programTime.visibility = View.VISIBLE
            } else {
                // Without program data the time row is hidden, not cleared.
                views.programTime.visibility = View.GONE
            }
        }

        fun bindChannelName(channel: Channel?, views: PlaybackHeaderViews) {
            // A null channel returns without changing the view, so any earlier channel name stays
            // as it was.
            if (channel == null) {
                return
            }
            val showChannelNames = FeatureFlags.isChannelNameEnabled
            val channelName = CloseableUtils.channelDisplayName(channel)
            if (showChannelNames) {
                views.channelName.visibility = View.VISIBLE
                views.channelName.text = channelName
                val text = AppManager.dependencies.getLocalizedStrings()
                // The spoken form joins the channel number, the localized channel word and the
                // display name, while the visible text is the name alone.
                views.channelName.contentDescription = AccessibilityTextJoiner.join(channel.number,
                        text.getString(R.string.accessibility_channel),
                        channelName)
            } else {
                views.channelName.visibility = View.GONE
            }
        }

        fun bindTitles(epgData: ContentData, views: PlaybackHeaderViews) {
            // An empty title hides the title view. Its text and content description are still set
            // below.
            val title = ClientUtils.buildTitleText(epgData)
            if (AccessibilityTextJoiner.isNotEmpty(title)) {
                views.title.text = title
                views.title.visibility = View.VISIBLE
            } else {
                views.title.visibility = View.GONE
            }
            val description = epgData.id
            views.title.contentDescription = description
            //Movies only have the year in the sub title
            val medias = epgData.categories()
            var subTitle: String
            var subTitleAccessible: String
            // Content in the "movies" category shows only the year as its subtitle.
            if (medias != null && medias.contains("movies")) {
                subTitle = MetadataFormatter.format(epgData, "{year}")
                subTitleAccessible = subTitle
            } else {
                //Show the season, episode and episode title
                subTitle = MetadataFormatter.format(epgData, "{season_and_episode}" +
                        " - {title}")
                // Same template as the visible subtitle, but with the accessibility form of season
                // and episode for the screen reader.
                subTitleAccessible = MetadataFormatter.format(epgData,
                        "{season_and_episode_accessibility} - {title}")
            }
            // The subtitle is hidden when it is empty or equals the title ignoring case. For
            // example, title "News" with subtitle "NEWS" hides the subtitle. Locale.ROOT keeps the
            // case comparison independent of the device locale.
            if (AccessibilityTextJoiner.isNotEmpty(subTitle)
                    && !subTitle.lowercase(Locale.ROOT).equals(title.lowercase(Locale.ROOT))) {
                views.subtitle.text = subTitle
                views.subtitle.contentDescription = subTitleAccessible
                views.subtitle.visibility = View.VISIBLE
            } else {
                views.subtitle.visibility = View.GONE
            }
            val rating = TokenTranslationMaps.translate(epgData, "parental_guidance_rating")
            val aspectRatio = TokenTranslationMaps.translate(epgData, "media_aspect_ratio")
            // The rating row is always made visible, whatever the translated value.
            views.rating.visibility = View.VISIBLE
            views.rating.text = rating
            val showVideoQualityTag = ConfigProvider.instance()
                    .getBoolean("show_video_quality_tag")
            // The tag appears only when the config flag is on and the translated aspect ratio is
            // exactly "16x9". Only its content description is set here, not its text.
            if (showVideoQualityTag && "16x9" == aspectRatio) {
                views.qualityTag.visibility = View.VISIBLE
                val text = AppManager.dependencies.getLocalizedStrings()
                views.qualityTag.contentDescription = text.getString(R.string.accessibility_hd)
            } else {
                views.qualityTag.visibility = View.GONE
            }
        }

    }
}
