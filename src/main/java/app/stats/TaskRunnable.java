package app.stats;

import com.symerex.client.connect.core.recording.RecordingActionBase;
import com.symerex.client.connect.core.recording.RecordingResultCallback;

import io.reactivex.rxjava3.functions.Action;

/**
 * A follow-up action picked by kind. Kind 4 (RecordingErrorHandler, its only user in the build):
 * the dismiss action of a failed series-option load's error dialog; the recording action ends as
 * cancelled for its callback (target is the RecordingActionHandler, argument the callback).
 */
public final class TaskRunnable implements Action {
    public final int kind;
    public final Object target;
    public final Object argument;

    public TaskRunnable(int kind, Object target, Object argument) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public void run() {
        switch (kind) {
            case 4:
                RecordingActionBase.notifyCancelled((RecordingResultCallback) argument);
                break;
            default:
                throw new IllegalStateException("No task of kind " + kind);
        }
    }
}
