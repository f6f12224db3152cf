/*
 * Describes playback of a recording, including start-over of a program that is still on air. The
 * Builder picks the aspect ratio from the recording, then the channel, then the first configured
 * media quality. It rejects recordings that lack playback data and picks the backend channel id.
 * The session takes its start and end times from the recording's time window, and its duration is
 * the span between them.
 */
package app.media.session2;

import android.content.Context;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.constants.MediaConstants;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.core.recording.RecordingUtils;
import com.symerex.client.rest.data.Recording;
import com.symerex.client.util.StringUtils;

import app.media.MediaConfig;
import app.media3.RecordingSource;

public final class RecordingMediaSession extends MediaSession2 implements RecordingSource {
    public final Recording recording;
    public final String recordingUid;

    public final boolean restartAllowed;
    public final String backendId;
    public final String contentId;
    public final long startTime;
    public final long endTime;
    /** Start-over of the current program, played from its recording. */
    public final boolean isStartOver;

    public RecordingMediaSession(Builder builder) {
        super(builder);
        recording = builder.recording;
        // The Builder constructor already read recording fields, so recording is non-null by this
        // point.
        recordingUid = recording.rec_uid;
        restartAllowed = builder.restartAllowed;
        backendId = builder.backendId;
        contentId = builder.contentId;

        // Start and end come from RecordingUtils rather than the builder's startTime.
        RecordingUtils.TimeWindow timeWindow = RecordingUtils.getRecordingTimeRange(recording);
        startTime = timeWindow.startTime;
        endTime = timeWindow.endTime;
        isStartOver = builder.isStartOver;
    }

    @Override
    public String getShardId() {
        return recording.netpvr_shard_id;
    }

    @Override
    public String getTitle() {
        return recording.media_id;
    }

    @Override
    public MediaConstants.MEDIA_TYPE getMediaType() {
        return MediaConstants.MEDIA_TYPE.RECORDING;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    @Override
    public long getDuration() {
        // Overrides the base duration with the window length: a window from 1000 to 4600 gives
        // 3600, in whatever unit the window uses.
        return endTime - startTime;
    }

    @Override
    public long getEndTime() {
        return endTime;
    }

    @Override
    public String getMediaClass() {
        return (recording != null) ? recording.media_class : "";
    }

    @Override
    public boolean isRestartAllowed() {
        return restartAllowed;
    }

    @Override
    public String getRecordingUid() {
        return recordingUid;
    }

    @Override
    public String getBackendId() {
        return backendId;
    }

    @Override
    public String getContentId() {
        return contentId;
    }

    public static final class Builder extends MediaSessionBuilder<Builder> {
        public final Recording recording;
        public final String backendId;
        public boolean restartAllowed = false;
        public boolean isStartOver;

        /**
         * Aspect ratio example: a recording with an empty ratio on a channel with 16:9 uses 16:9.
         * With neither, the first media_quality_priority_order entry is used, or "" when that list
         * is empty. The source tag is fixed at "NA", and restartAllowed and isStartOver stay false
         * until the caller sets them.
         */
        public Builder(Context context, Channel channel, Recording recording,
                       PlaybackConfiguration playbackConfiguration, MediaConfig mediaConfig, MediaSessionType sessionType) {
            // Aspect ratio falls back to the channel's, then to the first configured media quality.
            super(Builder.class, context,
                    (StringUtils.isNotEmpty(recording.media_aspect_ratio)) ? recording.media_aspect_ratio
                            : ((channel != null && StringUtils.isNotEmpty(channel.mediaAspectRatio)) ? channel.mediaAspectRatio :
                            AppManager.dependencies.getClientConfig()
                                    .getList("media_quality_priority_order")
                                    .size() > 0 ?
                                    (String) AppManager.dependencies.getClientConfig()
                                            .getList("media_quality_priority_order")
                                            .get(0) : ""),
                    mediaConfig, playbackConfiguration,
                    recording.media_class, sessionType, "NA");

            // The well-formedness check runs only after super(), so the switch group may already
            // have been resolved for a recording that is then rejected.
            this.recording = recording;

            if (!RecordingUtils.isWellFormedRecording(recording)) {
                throw new IllegalArgumentException("Recording does not contain necessary data for playback. Are you using recording details DTO?");
            }

            // Prefers backend_channel_id and falls back to channel_id when it is empty.
            this.backendId = (StringUtils.isNotEmpty(recording.backend_channel_id)) ? recording.backend_channel_id : recording.channel_id;
        }
    }

    /** A start-over session plays the program on the air now from its recording. */
    @Override
    public boolean isLive() {
        // Returns the builder's isStartOver flag, which is false unless the caller set it.
        return isStartOver;
    }
}
