/*
 * RxJava Action that forwards to RecordingActionHandler by kind. Kind 0 records the episodes of
 * target as a SeriesRecordingTask, and any other kind loads series options for target as
 * ContentData. target must suit the kind, or the cast throws ClassCastException.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingCallbackRunnable implements io.reactivex.rxjava3.functions.Action {

    public final int kind;
    public final Object target;
    public final RecordingResultCallback callback;
    public final RecordingActionHandler handler;

    public RecordingCallbackRunnable(RecordingActionHandler handler, Object target, RecordingResultCallback callback, int kind) {
        this.kind = kind;
        this.handler = handler;
        this.target = target;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                handler.recordEpisodes((SeriesRecordingTask) target, callback);
                break;
            default:
                handler.loadSeriesOptions((ContentData) target, callback);
        }
    }
}
