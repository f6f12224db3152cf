/*
 * RxJava Action for two RecordingActionHandler steps chosen by kind. Kind 0 cancels the recording
 * task for the content. Any other kind shows the record dialog, but only when the handler's
 * available-time check passes. RecordingErrorHandler builds the kind-0 form as the step offered
 * after a recording error.
 */
package com.symerex.client.connect.core.recording;

import com.symerex.client.connect.core.datasources.ContentData;

public final class RecordingStopRunnable implements io.reactivex.rxjava3.functions.Action {

    public final int kind;
    public final ContentData contentData;
    public final RecordingResultCallback callback;
    public final RecordingActionHandler handler;

    public RecordingStopRunnable(int kind, ContentData contentData, RecordingResultCallback callback, RecordingActionHandler handler) {
        this.kind = kind;
        this.handler = handler;
        this.contentData = contentData;
        this.callback = callback;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                handler.cancelRecordingTask(contentData, callback);
                break;
            default:
                if (handler.checkAvailableTime(contentData, callback)) {
                    handler.showRecordDialog(contentData, callback);
                }
        }
    }
}
