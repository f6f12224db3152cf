/*
 * Consumer whose role depends on kind, and the caller must pair each kind with the matching
 * context type or a ClassCastException follows. Kind 0 handles a recording lookup result for a
 * MediaResumer: a failure, or a result missing a recording or channel id, logs and restarts
 * playback. Otherwise it starts the recording from the clamped bookmark. Any other kind treats the
 * value as a Throwable and passes it to PlaybackFlow.handleError with the context used as an
 * Activity.
 */
package com.symerex.client.connect.tv;

import android.app.Activity;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.util.ClientUtils;
import com.symerex.client.connect.core.util.Result2;
import com.symerex.client.connect.mobile.playback.PlaybackFlow;

import io.reactivex.rxjava3.functions.Consumer;

import app.player2.ContentProgress;

import app.playback5.PlaybackHelper;



public final class ResumeContentConsumer implements Consumer {

    public final int kind;
    public final Object context;
    public final ContentData content;
    public final boolean startPlayback;

    public ResumeContentConsumer(Object context, ContentData content, boolean startPlayback, int kind) {
        this.kind = kind;
        this.context = context;
        this.content = content;
        this.startPlayback = startPlayback;
    }

    @Override // functions.Consumer2
    public final void accept(Object value) {
        Object target = this.context;
        boolean start = this.startPlayback;
        ContentData contentData = this.content;
        switch (this.kind) {
            case 0:
                Result2 result = (Result2) value;
                MediaResumer mediaResumer = (MediaResumer) target;
                // Its only effect is to throw a NullPointerException when the context is null.
                mediaResumer.getClass();
                boolean succeeded = result instanceof Result2.Success;
                TvControllerFragment tvControllerFragment = mediaResumer.screen;
                BrowseController browseController = mediaResumer.navigation;
                if (!succeeded) {
                    AppLogger.getInstance().logFormatted("c", "Media resume: could not get recordingfor content {}, error: {}", contentData.id, "No recording found");
                    new PlaybackHelper(browseController, tvControllerFragment).restartPlayback(false);
                } else {
                    ContentData recordedContent = (ContentData) ((Result2.Success) result).value;
                    // Both the recording and a channel id are required; missing either takes the
                    // same path as a failed lookup.
                    if (recordedContent.recording == null || recordedContent.getChannelId() == null) {
                        AppLogger.getInstance().logFormatted("c", "Media resume: could not get recordingfor content {}, error: {}", contentData.id, "No recording found");
                        new PlaybackHelper(browseController, tvControllerFragment).restartPlayback(false);
                    } else {
                        ContentProgress contentProgress = new ContentProgress(recordedContent);
                        contentProgress.startOver = false;
                        contentProgress.preview = false;
                        // Duration and bookmark come from the original content, not the looked-up
                        // recording.
                        long duration = ContentProgress.getDuration(contentData);
                        // Clamp the bookmark to [0, duration]; a finished item restarts from 0
                        long position = Math.max(Math.min(ClientUtils.getBookmarkPosition(contentData.id), duration), 0L);
                        // Duration 3600000 and bookmark 5000000 clamp to 3600000, which equals the
                        // duration and restarts at 0; a bookmark of 120000 resumes at 120000, and
                        // a negative one becomes 0.
                        contentProgress.resumePosition = position != duration ? position : 0L;
                        // Carries the caller's startPlayback flag into the progress request.
                        contentProgress.loading = start;
                        new PlaybackHelper(browseController, tvControllerFragment).startPlayback(contentProgress);
                    }
                }
                break;
            default:
                Throwable error = (Throwable) value;
                AppLogger.getInstance().logMessage("b", "Failed to acquire playable content with error:" + error);
                // The context must be an Activity for this kind.
                PlaybackFlow.handleError(error, (Activity) target, contentData, start);
                break;
        }
    }
}
