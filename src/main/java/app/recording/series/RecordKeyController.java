/*
 * Binds the record actions for a screen. createActionHandler supplies a RecordingProvider built
 * from the stored navigator and screen controller. attachKeyHandler installs a key interceptor
 * that turns a released record key into a series recording of one content item. The
 * SeriesRecordingActionHandler it uses is created on the first such key press, then reused by
 * every interceptor this controller has installed.
 */
package app.recording.series;

import android.content.Context;
import android.view.KeyEvent;

import app.rows.KeyEventInterceptor;
import app.rows.KeyEventInterceptorOwner;
import app.screens.ContentSource;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.recording.RecordingActionHandler;
import com.symerex.client.connect.core.recording.RecordingButtonBinder;
import com.symerex.client.connect.core.recording.RecordingResultCallback;
import com.symerex.client.connect.core.util.CallbackAdapter;
import com.symerex.client.connect.tv.BrowseController;
import com.symerex.client.connect.tv.ResumeCallback;

public final class RecordKeyController extends RecordingButtonBinder {

    public final ContentSource navigator;
    public final ResumeCallback screenController;
    /**
     * Null until the first record-key release, after which it is shared by all rows bound through
     * this instance.
     */
    public SeriesRecordingActionHandler seriesHandler;

    public RecordKeyController(ContentSource navigator, ResumeCallback screenController) {
        this.navigator = navigator;
        this.screenController = screenController;
    }

    @Override
    public final RecordingActionHandler createActionHandler(Context context) {
        return new RecordingProvider(context, navigator, screenController);
    }

    public final void attachKeyHandler(final KeyEventInterceptorOwner listener, final ContentData item, final RecordingResultCallback callback) {
        listener.setKeyEventInterceptor(new KeyEventInterceptor() {
            @Override
            public final boolean onKey(KeyEvent event) {
                // Releasing the record key starts a series recording of the item
                if (event != null && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_RECORD) {
                    // Lazy creation needs navigator to be a BrowseController, whose activity
                    // supplies the application context; any other ContentSource fails this cast at
                    // the first key press, not at construction.
                    if (seriesHandler == null) {
                        ContentSource ui = navigator;
                        Context context = ((BrowseController) ui).activity.getApplicationContext();
                        ResumeCallback ac = screenController;
                        seriesHandler = new SeriesRecordingActionHandler(context, ui, ac);
                    }
                    seriesHandler.startSeriesRecording(item,
                            new CallbackAdapter(callback, 21));
                    // Returning true consumes the key-up. Every other event, including the record
                    // key's ACTION_DOWN, returns false and is left to normal handling.
                    return true;
                }
                return false;
            }
        });
    }


    /** Lets the record key on an info row record its item (see attachKeyHandler). */
    public final void bindInfoRow(final KeyEventInterceptorOwner row, final ContentData item, final RecordingResultCallback callback) {
        attachKeyHandler(row, item, callback);
    }

    /** The recording button binder of the screen: this controller binds the buttons itself. */
    public final RecordingButtonBinder binder = this;
}
