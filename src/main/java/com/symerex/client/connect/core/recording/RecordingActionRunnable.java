/*
 * Defers one of three RecordingActionHandler steps for a content item until RxJava runs it as an
 * Action, with kind choosing the step. Kind 0 loads series options only if the handler's
 * available-time check passes. Kind 1 records or notifies. Any other kind loads series options
 * with the callback wrapped in a RecordingErrorHandler.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingActionRunnable implements io.reactivex.rxjava3.functions.Action {

    public final int kind;
    public final ContentData contentData;
    public final RecordingResultCallback callback;
    public final RecordingActionHandler handler;

    public RecordingActionRunnable(int kind, ContentData contentData, RecordingResultCallback callback, RecordingActionHandler handler) {
        this.kind = kind;
        this.handler = handler;
        this.contentData = contentData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                if (handler.checkAvailableTime(contentData, callback)) {
                    handler.loadSeriesOptions(contentData, callback);
                }
                break;
            case 1:
                handler.recordOrNotify(contentData, callback);
                break;
            default:
                // The wrapper turns a result of 0 into removeRecording for this content and passes
                // any other result to the original callback.
                handler.loadSeriesOptions(contentData, new RecordingErrorHandler(handler, contentData, callback));
        }
    }
}
