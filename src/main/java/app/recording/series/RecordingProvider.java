/*
 * Recording action handler whose actions object is a RecordingActions built from the given
 * context, navigator and screen controller, stored both in actions and in the inherited presenter
 * field.
 */
package app.recording.series;

import android.content.Context;

import app.screens.ContentSource;

import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.tv.ResumeCallback;

public class RecordingProvider extends RecordingActionHandler {
    public final RecordingActions actions;

    public RecordingProvider(Context context, ContentSource ui, ResumeCallback ac) {
        actions = new RecordingActions(context, ui, ac);
        // presenter is set before the constructor returns, so it is never null once a provider
        // exists.
        presenter = actions;
    }
}
