package app.playback;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.epg.ContentChannels;
import com.symerex.client.connect.core.media.MediaErrorUtils;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.models.StartOverPlaybackOptionModel;
import com.symerex.client.rest.data.ProgramData;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.TimeUtils;

/**
 * Holds current playback session state
 */
public final class PlaybackSessionModel {
    public ContentData channelContent;
    public ContentData programContent;
    public ContentData recordingContent;

    public StartOverPlaybackOptionModel startOverOption = null;
    public boolean paused;
    public MediaConstants.MEDIA_TYPE mediaType;

    public ContentData catchupContent;
    public ContentData fallbackContent = null;


    public String statusText = "";

    /**
     * Resume needs both the pause flag and a positive pause window, so a zero-second window
     * disables resume even when pausing is enabled.
     */
    public static boolean isEligibleForResume(Channel channelContent) {
        return channelContent.pauseEnabled && channelContent.pauseWindowSeconds > 0L;
    }

    /**
     * Returns null when there is no program content or that content has no program.
     */
    public ProgramData getProgramData() {
        if (programContent != null) {
            final ProgramData programData = programContent.program;
            if (programData != null) {
                return programData;
            }
        }
        return null;
    }

    public Recording getRecording() {
        if (recordingContent != null) {
            return recordingContent.recording;
        }
        return null;
    }

    /**
     * Only LIVE sessions are restricted and every other media type is allowed. A null mediaType
     * makes the switch throw NullPointerException.
     */
    public boolean isPlaybackAllowed() {
        String channelId = null;
        switch (mediaType) {
            case LIVE:
                if (channelContent != null) {
                    Channel channel = ContentChannels.getChannel(channelContent);
                    if (channel != null && channel.id != null) {
                        channelId = channel.id;
                    }
                }
                // A live channel needs an id, plus either pause support or start-over on the
                // current program.
                return channelId != null && (ContentChannels.getChannel(channelContent).pauseEnabled || isStartOverAvailable());
        }
        return true;
    }

    /**
     * Catchup is available by either of two routes, checked in order.
     */
    public boolean isCatchupAvailable() {
        ContentData programContent = this.programContent;

        // Program item that has not ended yet
        if (programContent != null && programContent.program != null) {
            long currentTimeMillis = TimeUtils.currentTimeMillis();
            long endTimeMillis = MediaErrorUtils.getEndTimeMillis(programContent.program);
            // An end time equal to now still counts as not ended.
            if (programContent.type == ContentData.Type.PROGRAM && programContent.isCatchupEligible() && endTimeMillis >= currentTimeMillis) {
                return true;
            }
        }

        // Live program with catchup enabled
        if (this.mediaType == MediaConstants.MEDIA_TYPE.LIVE && programContent != null) {
            ProgramData program = programContent.program;
            if (program != null) {
                return program.is_catchup_enabled;
            }
        }

        return false;
    }

    /**
     * Start-over is offered only for live sessions whose program enables either catchup or
     * start-over.
     */
    public boolean isStartOverAvailable() {
        ContentData programContent = this.programContent;

        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE && programContent != null) {
            ProgramData program = programContent.program;
            return program != null && (program.is_catchup_enabled || program.is_startover_enabled);
        }

        return false;
    }

    /** True for a catch-up session: a recording played from its catch-up content. */
    public boolean isAlternate() {
        return catchupContent != null;
    }

    /** The program now playing (see getProgramData()), as the session reads it. */
    public ProgramData currentProgram() {
        return getProgramData();
    }

    /** The recording now playing (see getRecording()), as the session reads it. */
    public Recording currentRecording() {
        return getRecording();
    }

    /**
     * The content now playing: the recording, else the catch-up item, else the live program,
     * else the channel; null before anything plays. An on-demand episode's catchupContent holds
     * its series (SessionMapper 1, content3.ResponseMapper2 2), not what plays.
     */
    public ContentData getContent() {
        if (recordingContent != null) {
            return recordingContent;
        }
        if (catchupContent != null && mediaType != MediaConstants.MEDIA_TYPE.VOD) {
            return catchupContent;
        }
        return programContent != null ? programContent : channelContent;
    }

    /** The content now playing, as the player header reads it (see getContent()). */
    public ContentData getContentData() {
        return getContent();
    }

    /**
     * The key the session's content is known by: for a live session the id of the program now on
     * (what the guide's lite program of the channel names), else the id of its main content.
     */
    public String getContentKey() {
        if (mediaType == MediaConstants.MEDIA_TYPE.LIVE && programContent != null) {
            return programContent.id;
        }
        return channelContent != null ? channelContent.id : null;
    }

    /** The series of the episode playing, when the session knows it (the post-roll model's upcoming item). */
    public ContentData seriesContent;

    /** The episode after this one, once the post-roll fetch resolved it; null when there is none. */
    public ContentData resolvedNextEpisode;

    /** The episode playing: the channel content that the post-roll fetch follows. */
    public ContentData getCurrentEpisode() {
        return channelContent;
    }

    /** The channel of a live session (the same as channelContent), as the recents row reads it. */
    public ContentData getLiveContent() {
        return channelContent;
    }

    /** Whether the session is playing: it is not paused (progress is recorded only then). */
    public boolean isActive() {
        return !paused;
    }
}
