/*
 * Decides whether content can be played where the user currently is, and builds the deep-link URI
 * that starts playback. The user's location comes from the profile manager's in-home flag, which
 * is read on each call. Four PlaybackFilter instances combine two switches: whether out-of-home
 * validation is skipped, and whether a series' local recordings join a shared ref's children. The
 * mode-dependent checks pick the home or default variant by that flag. Filters descend from shared
 * refs to their nested items and dispatch on refType to program, recording, VOD and channel
 * checks, which consult the EPG repository, the recording manager and client config flags.
 * Out-of-home permission is read from an extended metadata key, falling back from program to
 * channel, and defaults to allowed when the key is absent.
 */
package com.symerex.client.connect.core.media

import android.net.Uri
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentUtils
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.media.constants.MediaConstants.MEDIA_TYPE
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.Recording
import com.symerex.client.util.StringUtils
import com.symerex.client.util.TimeUtils
import app.lineup.LineupUtils.hasLinearMedia
import app.lineup.LineupUtils.isBte2Provider
import app.deeplink2.DeepLinkBuilder
import app.di2.AppComponent
import app.media.PlaybackSession
import app.player2.ContentProgress
import app.resources.LogHelper
import java.util.LinkedList

/**
 * Playback helpers: playback URIs and in-home / out-of-home playability checks.
 */
object MediaPlaybackHelper {
    /**
     * This is the out-of-home variant. Programs are re-validated through isContentPlayable,
     * recordings need the enable_play_recordings_ooh flag plus metadata permission, and VOD
     * follows enable_play_vod_ooh. Shared refs also gain the series' recorded or ongoing
     * recordings.
     */
    val defaultFilter = PlaybackFilter(skipValidationOutOfHome = false, localRecordingsAllowedInHome = true)
    /**
     * With skipValidationOutOfHome=true, isProgramAvailable accepts any program with a live
     * channel or catch-up capability. isRecordingAvailable skips the config flag and metadata
     * checks, and isVodAvailable(true) always passes VOD.
     */
    val homeFilter = PlaybackFilter(skipValidationOutOfHome = true, localRecordingsAllowedInHome = true)

    // Strict filters do not add the recordings of a shared-ref's series.
    val defaultStrictFilter = PlaybackFilter(skipValidationOutOfHome = false, localRecordingsAllowedInHome = false)
    /**
     * The strict switch also removes the recording fallback in isContentAvailable. A program that
     * is not itself available then fails, even when a completed recording of it exists.
     */
    val homeStrictFilter = PlaybackFilter(skipValidationOutOfHome = true, localRecordingsAllowedInHome = false)

    // Channel id of the content playing in live mode
    val currentLiveChannelName: String?
        get() {
            val experienceModel = PlaybackSession.getInstance().experienceModel
            val playerModel = PlaybackSession.getInstance().playerState
            // The result is null unless both session models exist and the experience mode is
            // LIVE_MODE.
            if (playerModel == null || experienceModel == null || experienceModel.mode != UserExperienceModel.Mode.LIVE_MODE) {
                return null
            }

            // The program content's id takes precedence over the recording content's id; with
            // neither present the result is null.
            val programContent = playerModel.programContent
            if (programContent != null) {
                return programContent.id
            }

            val recordingContent = playerModel.recordingContent
            return recordingContent?.id
        }

    @JvmStatic
    fun getPlaybackUri(progress: ContentProgress): Uri {
        val data = progress.content
        // The resume position goes into VOD, recording and catch-up links. Live links send -1
        // instead.
        val resumePoint = progress.resumePosition
        var isStream = false

        // VOD content with either vod info or series data links by contentId with the resume
        // position. VOD with neither falls through to the exception at the end.
        if (data.isVod) {
            val vodInfo = data.vod
            val series = data.series
            if (vodInfo != null) {
                return Uri.parse(DeepLinkBuilder.buildPlaybackLink(MEDIA_TYPE.VOD, data.contentId, resumePoint, isStream))
            }

            else if (series != null) {
                return Uri.parse(DeepLinkBuilder.buildPlaybackLink(MEDIA_TYPE.VOD, data.contentId, resumePoint, isStream))
            }
        }

        else if (data.type === ContentData.Type.CHANNEL) {
            // Channels always open live, keyed by channelId rather than contentId, with -1 as the
            // position.
            return Uri.parse(
                DeepLinkBuilder.buildPlaybackLink(
                    MEDIA_TYPE.LIVE,
                    data.channelId,
                    -1L,
                    isStream
                )
            )
        }

        else if (data.type === ContentData.Type.PROGRAM) {
            val program = data.program
            val now = TimeUtils.now()
            // A program on a live channel that the progress does not mark as ended plays live on
            // that channel. If the EPG repository does not know the channel id,
            // IllegalArgumentException is thrown.
            if (data.hasLiveChannel() && !progress.ended) {
                val channel = (AppManager.dependencyProvider.component as AppComponent).getEpgRepository().getChannel(data.channelId)
                        ?: throw IllegalArgumentException("Could not find channel id " + program!!.channel_id)

                return Uri.parse(
                    DeepLinkBuilder.buildPlaybackLink(
                        MEDIA_TYPE.LIVE,
                        channel.id,
                        -1L,
                        isStream
                    )
                )
            } else if ((data.isOnAir || data.isCatchupWindow) && data.endTime <= now) {
                // This branch is reached only when the live branch did not apply, and the program
                // is on air or in its catch-up window yet ends no later than now. The link has no
                // media type and passes true as its stream flag. Example: a program whose endTime
                // equals now qualifies, while one ending a second later falls through to the final
                // throw.
                return Uri.parse(
                    DeepLinkBuilder.buildPlaybackLink(null, data.contentId, resumePoint, true)
                )
            }
        }

        else if (data.type === ContentData.Type.SERIES) {
            throw IllegalArgumentException("UNSUPPORTED. Cannot play a Series")
        }

        else if (data.type === ContentData.Type.INDIVIDUAL_RECORDING) {
            // Recordings are linked by contentId with the resume position.
            val recordingId = data.contentId
            return Uri.parse(DeepLinkBuilder.buildPlaybackLink(MEDIA_TYPE.RECORDING, recordingId, resumePoint, isStream))
        }
        // Every case that did not return ends here. Examples are an ended program outside its
        // on-air and catch-up windows, or VOD content without vod or series data.
        throw IllegalArgumentException("Playback URI creation failed for content: " + data)
    }

    /** Whether [content] can play now, by the strict filters ([canPlayContent]); the TV details rows ask it (ContentRowPresenter). */
    fun isPlayable(content: ContentData): Boolean = canPlayContent(content)

    /** Checks playback with the strict filters, which do not add a series' local recordings. */
    fun canPlayContent(data: ContentData): Boolean {
        // In home, homeStrictFilter is used, which skips out-of-home validation; otherwise
        // defaultStrictFilter validates it.
        return if (isInHomeMode()) homeStrictFilter.isPlayable(data) else defaultStrictFilter.isPlayable(data)
    }

    /**
     * Checks playback with the filters that also add a series' local recordings.
     */
    fun canPlayContentInHome(data: ContentData): Boolean {
        // This makes the same location choice as canPlayContent, but with the non-strict filters.
        // Shared refs therefore also count the series' recordings, and a program may pass through
        // a completed or ongoing recording of itself.
        return if (isInHomeMode()) {
            homeFilter.isPlayable(data)
        } else {
            defaultFilter.isPlayable(data)
        }
    }

    fun isChannelOutOfHomeAllowed(channelId: String): Boolean {
        // The default is true: an unknown channel, or a channel without the metadata key, is
        // allowed. When the key is present, only a case-insensitive "enabled" allows playback, so
        // "Enabled" passes while "disabled" or any other value blocks.
        var oohAllowed = true
        val channel = (AppManager.dependencyProvider.component as AppComponent).getEpgRepository().getChannel(channelId)
        if (channel != null) {
            val oohParam = ContentUtils.getExtendedMetaValue(
                "em_out_of_home_ndvr_playback_ssmi", channel.channelData.extended_metadata_attribute
            )
            if (oohParam != null) {
                oohAllowed = "enabled".equals(oohParam, true)
            }
        }
        return oohAllowed
    }

    fun hasPlayableSource(content: ContentData?): Boolean {
        if (content == null || !content.hasMedia()) {
            return false
        }
        // A shared ref passes when any child passes, checked recursively over a copy of its
        // children. A program passes by the out-of-home rule. Null content, content without media,
        // and any other refType fail. refType is matched case-sensitively here.
        return when (content.refType) {
            "shared_ref" -> {
                val childContents = ArrayList<ContentData>(content.children)
                childContents.any { hasPlayableSource(it) }
            }
            "program" -> {
                isProgramPlayableOutOfHome(content.program!!)
            }
            else -> false
        }
    }

    fun isChannelPlayable(channel: Channel?): Boolean {
        if (channel == null) {
            return false
        }
        AppManager.dependencies.getLocalizedStrings()
        LogHelper.StringLoader.load()
        // In home, any non-null channel plays; out of home, only channels with
        // outOfHomePlaybackEnabled set.
        return isInHomeMode() || channel.outOfHomePlaybackEnabled
    }

    /**
     * Performs playback-capability validation on the content object.
     */
    @JvmStatic
    fun isContentPlayable(content: ContentData?): Boolean {
        if (content == null) return false

        when (content.type) {
            ContentData.Type.CHANNEL -> {
                // The channel is looked up by content.id; an unknown id yields null and so false.
                return isChannelPlayable((AppManager.dependencyProvider.component as AppComponent).getEpgRepository().getChannel(content.id))
            }
            ContentData.Type.PROGRAM -> {
                // A blank or unknown channel id yields no channel, so the program is reported as not
                // playable.
                val channel = content.channelId?.let {
                    if (StringUtils.hasText(it)) (AppManager.dependencyProvider.component as AppComponent).getEpgRepository().getChannel(it) else null
                }
                // Both a playable channel and a live channel on the content are required.
                return isChannelPlayable(channel) && content.hasLiveChannel()
            }
            ContentData.Type.INDIVIDUAL_RECORDING -> {
                if (RecordingUtils.isOngoing(content.recording)) {
                    // In-progress recordings are played through their channel
                    return if (AppManager.isFireTV()) {
                        // Only on Fire TV can an ongoing recording play, and then only when its
                        // channel is known and enabled for out-of-home playback. Elsewhere,
                        // ongoing recordings report false.
                        val channel = content.recording.channel_id?.let {
                            if (StringUtils.hasText(it)) (AppManager.dependencyProvider.component as AppComponent).getEpgRepository().getChannel(it) else null
                        }
                        channel != null && channel.outOfHomePlaybackEnabled
                    } else {
                        false
                    }
                } else {
                    val recording = content.recording
                    val program = content.program

                    val enableByDefault = true
                    LogHelper.checkString(2132018616)
                    if (enableByDefault.equals(null)) {
                        LogHelper.checkString(2132018612)
                    }

                    // Finished recordings depend on the enable_play_recordings_ooh config flag.
                    // With the flag on, the program's out-of-home rule decides, or the channel's
                    // metadata when the content has no program.
                    return if (AppManager.dependencies.clientConfig.isEnabled("enable_play_recordings_ooh")) {
                        if (program != null) {
                            isProgramPlayableOutOfHome(program)
                        } else {
                            isChannelOutOfHomeAllowed(recording.channel_id)
                        }
                    } else {
                        false
                    }
                }
            }
            ContentData.Type.VOD -> {
                // VOD is evaluated as out of home here, so the result follows enable_play_vod_ooh
                // whatever the user's location.
                return isVodAvailable(false)
            }
            else -> {
                return false
            }
        }
    }

    fun isProgramPlayableOutOfHome(program: ProgramData): Boolean {
        val isOutOfHomeAllowed: Boolean
        val programId = program.id
        // A program counts as recordable when it already has a recording or RecordingUtils reports
        // it recordable. Without either, out-of-home play is refused before any metadata is read.
        val isRecordable = RecordingUtils.getRecordingForProgram(programId) != null || RecordingUtils.isRecordable(program)

        if (!isRecordable) {
            // Out of home requires a recording or it is not allowed.
            isOutOfHomeAllowed = false
        } else {
            val oohParam = ContentUtils.getExtendedMetaValue(
                "em_out_of_home_ndvr_playback_ssmi", program.extended_metadata_attribute
            )

            // Program metadata overrides the channel: "enabled" in any case allows, and any other
            // value blocks. Only a missing key defers to isChannelOutOfHomeAllowed, which itself
            // defaults to allowed.
            isOutOfHomeAllowed = if (oohParam != null) {
                "enabled".equals(oohParam, ignoreCase = true)
            } else {
                isChannelOutOfHomeAllowed(program.channel_id)
            }
        }

        return isOutOfHomeAllowed
    }

    @JvmStatic
    fun isInHomeMode(): Boolean {
        val profileManager = AppManager.dependencies.profileManager

        // The flag is read on every call, so results of the location-dependent checks can change
        // between calls when the profile's in-home state changes.
        return profileManager.isUserInHome
    }

    /**
     * @param isInHome: Indicates if user is "in-home" or "out-of-home".
     */
    fun isVodAvailable(isInHome: Boolean): Boolean {
        // In home this is always true; out of home it is the enable_play_vod_ooh config flag.
        // PlaybackFilter passes skipValidationOutOfHome as the argument, so home filters always
        // allow VOD.
        val isOutOfHomeAllowed: Boolean = if (!isInHome) {
            // Out of home, VOD playback depends on the feature flag
            val enableByDefault = true
            LogHelper.checkString(2132018622)
            if (enableByDefault.equals(null)) {
                LogHelper.checkString(2132018613)
            }
            val enableStreamingOutOfHome =
                AppManager.dependencies.clientConfig.isEnabled("enable_play_vod_ooh")
            enableStreamingOutOfHome
        } else {
            true
        }

        return isOutOfHomeAllowed
    }

    /** Whether searches include VOD items (core.search.SearchModel asks by this name): VOD plays where the user is now. */
    @JvmStatic
    fun includeVod(): Boolean = isVodAvailableNow()

    /** Checks whether VOD can be played where the user currently is. */
    fun isVodAvailableNow(): Boolean {
        val isInHome = isInHomeMode()

        // The location is read once, then passed on as the in-home argument.
        return isVodAvailable(isInHome)
    }

    /**
     * The filter's only state is its two switches. skipValidationOutOfHome relaxes program,
     * recording and VOD checks. localRecordingsAllowedInHome adds series recordings to shared refs
     * and enables the recording fallback for programs.
     */
    class PlaybackFilter(val skipValidationOutOfHome: Boolean, val localRecordingsAllowedInHome: Boolean) {

        /** @return the available contents nested in the shared-ref passed in. */
        fun getSharedRefContents(content: ContentData?, checkAvailability: Boolean): List<ContentData> {

            // Null content, or any type other than SHARED_REF, throws rather than returning an
            // empty list.
            if (content == null || ContentData.Type.SHARED_REF != content.type) {
                throw IllegalArgumentException("Content is not of type SHARED_REF." + content)
            }

            // The children are copied so that appending series recordings does not touch the
            // content's own list.
            val sharedRefStack = ArrayList(content.children)

            // Adds the completed or ongoing recordings of the shared-ref's series.
            if (localRecordingsAllowedInHome) {
                val seriesId = content.sharedRefId

                // A missing series id, or a series with no stored recording ids, adds nothing.
                // Otherwise each id is resolved, and only recordings that still exist and are
                // recorded or ongoing are mapped to content.
                val recordingList = if (StringUtils.isNullOrEmpty(seriesId)) {
                    mutableListOf<ContentData>()
                } else {
                    val recordingsIdsBySeriesId = RecordingManager.recordingStorage.findRecordingIdsForSeries(seriesId)

                    if (StringUtils.isEmptyCollection(recordingsIdsBySeriesId)) {
                        mutableListOf<ContentData>()
                    }
                    else {
                        val completedRecordings = LinkedList<ContentData>()
                        for (id in recordingsIdsBySeriesId) {
                            val recording = RecordingManager.getRecording(id)

                            if (recording != null && RecordingUtils.isRecordedOrOngoing(recording))
                                completedRecordings.add(ContentDataMapper.fromRecording(recording, null,false))
                        }
                        completedRecordings
                    }
                }
                // Recordings are appended after the children. Output order is therefore the
                // children first, then series recordings in stored id order, minus whatever fails
                // the checks below.
                sharedRefStack.addAll(recordingList)
            }

            if (StringUtils.isEmptyCollection(sharedRefStack)) {
                return emptyList()
            }

            val visibleContent = ArrayList<ContentData>()

            for (nestedContent in sharedRefStack) {
                val isAvailable: Boolean
                // The cases run in order and the first match decides. The order is DMA
                // availability, then the optional ContentAvailability check, then exclusion when
                // isBte2Provider or hasLinearMedia is true, and only then dispatch on refType,
                // which ignores case. So an excluded-provider program is dropped before
                // isProgramAvailable is asked, and any unlisted refType is dropped.
                when {
                    !AppManager.dependencies.epgDmaManager.isAvailableForDma(nestedContent, null) -> {
                        isAvailable = false
                    }
                    checkAvailability && !app.content.ContentAvailability.isAvailable(nestedContent) -> {
                        isAvailable = false
                    }
                    isBte2Provider(nestedContent.providerId) || hasLinearMedia(nestedContent) -> {
                        isAvailable = false
                    }
                    nestedContent.refType.equals("program", ignoreCase = true) -> {
                        isAvailable = isProgramAvailable(nestedContent)
                    }
                    nestedContent.refType.equals("recording", ignoreCase = true) -> {
                        isAvailable = isRecordingAvailable(nestedContent.recording, nestedContent.program)
                    }
                    nestedContent.refType.equals("vod", ignoreCase = true) -> {
                        isAvailable = isContentAvailable(nestedContent)
                    }
                    else -> {
                        isAvailable = false
                    }
                }

                if (isAvailable) {
                    visibleContent.add(nestedContent)
                }
            }
            return visibleContent
        }

        /** Remove any recordings that are no longer playable.
         */
        fun getRecordingsFromIds(recordingIdsList: ArrayList<String?>): List<Recording> {
            if (StringUtils.isEmptyCollection(recordingIdsList)) return emptyList()

            val recordings = ArrayList<Recording>()

            for (id in recordingIdsList) {
                // Check if this is still valid.
                val recording = RecordingUtils.getRecording(id!!)
                // Recordings are checked without a program, so out-of-home permission falls back
                // to the recording's channel metadata. Unknown ids and unavailable recordings are
                // dropped, and input order is kept.
                if (recording != null && isRecordingAvailable(recording, null)) {
                    recordings.add(recording)
                }
            }

            return recordings
        }

        /** The ids, in their order, whose recordings are still known and playable (see getRecordingsFromIds). */
        fun filterIds(recordingIds: List<String>): List<String> =
            getRecordingsFromIds(ArrayList<String?>(recordingIds)).map { it.id }

        /** A content filter (predicate) of this filter: passes [content] when it is playable. */
        fun matches(content: ContentData): Boolean = isPlayable(content)

        fun isPlayable(content: ContentData): Boolean {
            // A shared ref passes when any nested item survives getSharedRefContents without the
            // ContentAvailability check. Other content goes by isContentAvailable alone.
            return if ("shared_ref".equals(content.refType, ignoreCase = true)) {
                return isSharedRefAvailable(content, false)
            } else {
                isContentAvailable(content)
            }
        }

        fun isAvailable(content: ContentData): Boolean {
            return if ("shared_ref".equals(content.refType, ignoreCase = true)) {
                return isSharedRefAvailable(content, true)
            } else {
                // Unlike isPlayable, both the media-class check and ContentAvailability must pass,
                // and shared-ref children are also filtered with ContentAvailability.
                isContentAvailable(content) && app.content.ContentAvailability.isAvailable(content)
            }
        }

        /**
         * Checks whether a shared-ref content has any available nested content.
         */
        fun isSharedRefAvailable(content: ContentData, checkAvailability: Boolean): Boolean {
            // This dispatches on the enum ordinal. Only ordinal 8 counts nested content, and
            // ordinal 9 or any other value throws. Content whose refType is shared_ref but whose
            // type has another ordinal therefore throws instead of returning false.
            return when (content.type.ordinal) {
                8 -> StringUtils.hasItems(getSharedRefContents(content, checkAvailability))
                9 -> throw IllegalArgumentException("NOT IMPLEMENTED. Shared Ref Search hits are not properly supported.")
                else -> throw IllegalArgumentException("Content is not of ref_type = shared_ref")
            }
        }

        /**
         * Checks whether the content is available for playback according to its media class.
         */
        fun isContentAvailable(data: ContentData?): Boolean {
            // refType is compared case-sensitively here. Content matching none of the four names
            // falls to the ordinal check, which passes ordinals 2, 3, 4 and 6 without further
            // validation.
            return when {
                data == null -> {
                    false
                }
                data.refType == "program" -> {
                    if (localRecordingsAllowedInHome) {
                        val program = data.program
                        // Program content with neither program nor series data fails at once.
                        if (program == null && data.series == null) {
                            false
                        } else if (isProgramAvailable(data)) {
                            !isBte2Provider(data.providerId)
                        } else {
                            // Otherwise a completed or ongoing recording of the program has to be available.
                            val recording = program?.let { RecordingUtils.getRecordingForProgram(it.id) }
                            val completeOrOngoing = if (recording != null && RecordingUtils.isRecordedOrOngoing(recording)) {
                                recording
                            } else {
                                null
                            }

                            // Example: an ended program outside catch-up fails isProgramAvailable.
                            // It still passes if its recording is recorded or ongoing, not held
                            // for deletion, and allowed out of home, or the filter skips that
                            // check.
                            val checkRecording = if (completeOrOngoing != null && isRecordingAvailable(completeOrOngoing, program))
                                completeOrOngoing
                            else
                                null

                            checkRecording != null && !isBte2Provider(data.providerId)
                        }
                    } else {
                        isProgramAvailable(data) && !isBte2Provider(data.providerId)
                    }
                }
                data.refType == "vod" -> {
                    // Home filters pass VOD unconditionally and default filters follow
                    // enable_play_vod_ooh. In both cases isBte2Provider content fails.
                    isVodAvailable(skipValidationOutOfHome) && !isBte2Provider(data.providerId)
                }
                data.refType == "channel" -> {
                    // Unknown channel ids fail. Known channels follow isChannelPlayable, which
                    // reads the current location rather than this filter's switch.
                    val channel = (AppManager.dependencyProvider.component as AppComponent).getEpgRepository().getChannel(data.channelId)
                    channel != null && isChannelPlayable(channel)
                }
                data.refType == "recording" -> {
                    // The recording is looked up by contentId, so an id that no longer resolves
                    // fails.
                    val rec = RecordingManager.getRecording(data.contentId)
                    rec != null && isRecordingAvailable(rec, data.program)
                }
                else -> {
                    when (data.type.ordinal) {
                        2, 3, 4, 6 -> {
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            }
        }

        fun isProgramAvailable(content: ContentData): Boolean {
            // A program first needs a live channel or catch-up capability. Home filters stop
            // there. Default filters also run isContentPlayable, which repeats the channel lookup
            // and live-channel check for programs.
            if (!content.hasLiveChannel() && !content.isCatchupCapable) {
                return false
            }
            return if (skipValidationOutOfHome) {
                true
            } else {
                // Out of home the content is validated in detail.
                isContentPlayable(content)
            }
        }

        /**
         * @return True if the recording is still available.
         */
        fun isRecordingAvailable(recording: Recording, program: ProgramData?): Boolean {
            // A recording held for deletion is never available, whichever filter is asking.
            if (recording.delete_on_hold) return false

            // Only filters that validate out of home check the config flag and metadata. Home
            // filters go straight to the recorded-or-ongoing check.
            if (!skipValidationOutOfHome) {
                val enableByDefault = true
                LogHelper.checkString(2132018616)
                if (enableByDefault.equals(null)) {
                    LogHelper.checkString(2132018612)
                }

                // With enable_play_recordings_ooh off, every recording fails for default filters.
                // With it on, the program's rule applies, or the channel's when no program is
                // given.
                val isOutOfHomePlayable: Boolean = if (AppManager.dependencies.clientConfig.isEnabled("enable_play_recordings_ooh")) {
                    when {
                        program != null -> {
                            isProgramPlayableOutOfHome(program)
                        }
                        else -> {
                            isChannelOutOfHomeAllowed(recording.channel_id)
                        }
                    }
                } else {
                    false
                }

                if (!isOutOfHomePlayable) return false
            }

            // This is the final gate for both kinds of filter: the recording must be recorded or
            // ongoing.
            return RecordingUtils.isRecordedOrOngoing(recording)
        }

        /** The playable assets of a shared ref (the same as [getSharedRefContents]), as the deep-link resolver names them. */
        fun getPlayableAssets(content: ContentData?, checkAvailability: Boolean): List<ContentData> =
            getSharedRefContents(content, checkAvailability)

        /** Whether this filter lets the content play (the same as [isPlayable]), as the deep-link resolver asks it. */
        fun isSupported(content: ContentData): Boolean = isPlayable(content)
    }

    /**
     * The filters under the names the deep-link resolver reads them by: the primary one checks
     * out-of-home rules ([defaultFilter]), the secondary one is for a user at home ([homeFilter]),
     * and [useSecondary] tells which applies now (the user is at home).
     */
    val primary: PlaybackFilter
        get() = defaultFilter

    val secondary: PlaybackFilter
        get() = homeFilter

    /**
     * Home mode selects secondary (homeFilter); out of home selects primary (defaultFilter).
     */
    fun useSecondary(): Boolean = isInHomeMode()

    /** The live position of the session's player in seconds, else 30 s before now (MediaErrorUtils). */
    @JvmStatic
    fun getPlaybackPositionOrDefault(session: app.media.session3.PlaybackSession?): Long =
        MediaErrorUtils.getPlaybackPositionOrDefault(session)

    /**
     * The assets of a shared ref (e.g. a series' episodes) that the filter of the current mode lets
     * through: the home filter while the user is at home, else the out-of-home one.
     */
    @JvmStatic
    fun getContentList(content: ContentData?, checkAvailability: Boolean): List<ContentData> =
        (if (useSecondary()) secondary else primary).getSharedRefContents(content, checkAvailability)
}
