package app.player2;

import android.util.TimingLogger;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.util.ClientUtils;

public final class ContentProgress {
    public final ContentData content;
    public boolean ended;
    public boolean enabled;
    public boolean failed;
    public boolean loading;
    public boolean seeking;
    public boolean started;
    public boolean ready = false;
    public boolean autoResume = true;
    public long resumePosition = -1;
    public TimingLogger timer = null;
    /** Playback starts at the beginning of the program (start-over) rather than at resumePosition. */
    public boolean startOver;
    /** The content plays as a muted preview (an inline card preview), not as the main playback. */
    public boolean preview;
    /** Where in the program playback starts, in ms (a recording continued into its program's catch-up). */
    public long offset;
    /** The playback continues a recording (its program's catch-up picked up where the recording ended). */
    public boolean fromRecording;
    /** The user was in home when the playback started (set as the TV helper takes the request; an in-home-only error then means the user has left home). */
    public boolean inHome;
    /** The playback resumes from resumePosition (MediaResumer's resume of a resumable content). */
    public boolean resumable;
    /** A resumed catch-up outside live mode starts by loading its program (MediaResumer's resume). */
    public boolean startLoading;
    /** A resume in live mode starts playing at once (MediaResumer's resume). */
    public boolean startPlaying;

    public ContentProgress(ContentData contentData) {
        this.started = false;
        this.enabled = true;
        this.loading = false;
        this.failed = false;
        this.content = contentData;
        long contentDuration = getContentDuration(contentData);
        long savedPosition = ClientUtils.getSavedPosition(contentData.contentId);
        // start from the beginning when nearly all of the content has been watched
        if (((double) savedPosition) >= 0.95d * ((double) contentDuration)) {
            savedPosition = 0;
        }
        this.resumePosition = savedPosition;
    }

    /**
     * Types other than vod, recording and clip report 0.
     */
    public static long getContentDuration(ContentData contentData) {
        if (contentData.isVod()) {
            return contentData.duration;
        }
        if (contentData.isRecording()) {
            return ClientUtils.getRecordingDuration(contentData.recording);
        }
        if (contentData.isClip()) {
            return contentData.duration;
        }
        return 0L;
    }

    /** The content's duration as resuming clamps the bookmark to it (see getContentDuration). */
    public static long getDuration(ContentData contentData) {
        return getContentDuration(contentData);
    }
}
