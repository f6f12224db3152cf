package app.dispatch4;

import android.util.TimingLogger;

import app.playback.PlaybackSessionModel;
import app.playback.PlaybackSessionProvider;

import com.symerex.client.connect.core.datasources.ContentData;

import io.reactivex.rxjava3.functions.BiFunction;

/**
 * Joins the channel and program lookups of a live session request (PlaybackSessionProvider) into
 * the session model: kind 2 gets the channel first and the program airing now second; kind 3 (a
 * catch-up request) gets the requested program first and its channel second. The model's media
 * type is the request's.
 */
public final class TaskCallback implements BiFunction<Object, Object, PlaybackSessionModel> {
    public final int kind;
    public final PlaybackSessionProvider provider;
    public final TimingLogger timingLogger;

    public TaskCallback(int kind, PlaybackSessionProvider provider, TimingLogger timingLogger) {
        this.kind = kind;
        this.provider = provider;
        this.timingLogger = timingLogger;
    }

    @Override
    public PlaybackSessionModel apply(Object first, Object second) {
        ContentData channel;
        ContentData program;
        switch (kind) {
            case 2:
                channel = (ContentData) first;
                program = (ContentData) second;
                break;
            case 3:
                program = (ContentData) first;
                channel = (ContentData) second;
                break;
            default:
                throw new IllegalStateException("TaskCallback kind " + kind + " joins nothing");
        }
        PlaybackSessionModel model = new PlaybackSessionModel();
        model.mediaType = provider.request.mediaType;
        model.channelContent = channel;
        model.programContent = program;
        if (timingLogger != null) {
            timingLogger.addSplit("fetched channel and program");
        }
        return model;
    }
}
