package com.symerex.client.connect.core.log;

import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.log.event.payload.MediaInfo;

/**
 * The part of AppLogger's analytics state that is made of the loop's payload types (ContentInfo,
 * MediaInfo reach AppManager, the channel provider and the OTT apps): the content on screen, the
 * content playing and the playback attributes the events carry.
 * <p>
 * AppLogger extends it.
 * <p>
 * Java fields, so that Java callers read them as fields and Kotlin callers may both call into them
 * and put back a ContentInfo they saved (dialogs swap in an empty one while they show and restore the
 * saved one).
 */
public abstract class AppLoggerState {

    /** The content on screen (what the user picked or looks at), sent with the screen and error events. */
    public ContentInfo contentInfo = new ContentInfo();

    /** The content playing now, sent with the playback events. */
    public ContentInfo programInfo = new ContentInfo();

    /** The attributes of the playback in progress (captions, audio, quality, session). */
    public final MediaInfo mediaInfo = new MediaInfo();

    /** The playback attributes sent with an error event: those of the playback in progress. */
    public final MediaInfo mediaErrorInfo = mediaInfo;

    /** The stream attributes of the playback in progress, as PlaybackResumeRunnable updates them on resume. */
    public final MediaInfo streamInfo = mediaInfo;

    /** The content on screen, under the names the details screens, players and recordings update it by. */
    public ContentInfo getContent() {
        return contentInfo;
    }

    public ContentInfo getTracker() {
        return contentInfo;
    }

    public ContentInfo getContentTracker() {
        return contentInfo;
    }

    public ContentInfo getSessionTracker() {
        return contentInfo;
    }

    public ContentInfo getAnalytics() {
        return contentInfo;
    }

    public ContentInfo getContentLogger() {
        return contentInfo;
    }

    public ContentInfo getMetricsReporter() {
        return contentInfo;
    }

    public ContentInfo getEventReporter() {
        return contentInfo;
    }

    public ContentInfo getDataStore() {
        return contentInfo;
    }

    /** The content on screen, as the recording code fills it from a series recording. */
    public ContentInfo getRecordingTracker() {
        return contentInfo;
    }

    public ContentInfo getSeriesUpdater() {
        return contentInfo;
    }

    /** The content on screen, as the error events of the parental and Reta code carry it. */
    public ContentInfo getCurrentScreen() {
        return contentInfo;
    }

    public ContentInfo getDefaultCategory() {
        return contentInfo;
    }

    /** The content on screen, as the OTT deep link fills it from the program, video or series it opens in a partner app. */
    public ContentInfo getOttAnalytics() {
        return contentInfo;
    }

    /** The content playing, under the name the TV player rows update it by. */
    public ContentInfo getPlayerContentInfo() {
        return programInfo;
    }

    /** The playback attributes under the names the players update them by (period id, stream params). */
    public MediaInfo getPlaybackData() {
        return mediaInfo;
    }

    public MediaInfo getStreamInfo() {
        return mediaInfo;
    }

    /** The content on screen, under the name the TV episode rows update it by (EpisodePresenter.logRowView). */
    public ContentInfo getContentContext() {
        return contentInfo;
    }
}
