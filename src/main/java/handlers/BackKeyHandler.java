package handlers;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingActionBase;
import com.symerex.client.connect.core.recording.RecordingResultCallback;

/**
 * Runs when the user backs out of a screen that a recording action opened, by kind: 3 the
 * recording's actions overlay opened to delete it (RecordingActions.deleteRecording) was left
 * without deleting: the action's callback hears that it was cancelled.
 */
public final class BackKeyHandler implements Runnable {

    public final Object owner;
    public final RecordingResultCallback callback;
    public final ContentData content;
    public final int kind;

    public BackKeyHandler(Object owner, RecordingResultCallback callback, ContentData content, int kind) {
        this.owner = owner;
        this.callback = callback;
        this.content = content;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
            case 3:
                RecordingActionBase.notifyCancelled(callback);
                return;
            default:
                throw new IllegalStateException("No back key handler of kind " + kind);
        }
    }
}
