package app.handlers;

import app.error.ErrorDialog;
import app.recording2.SeriesRecordingDetailsRecordedFragment;

import com.symerex.client.connect.core.log.AppLogger;

import io.reactivex.rxjava3.functions.Consumer;

/**
 * Error handlers of the TV screens, chosen by kind. Kind 18: the recordings of a series could not
 * be synced (SeriesRecordingDetailsRecordedFragment): the spinner stops and an error dialog
 * offers a retry, which loads the series again; cancelling leaves the screen as it is.
 */
public final class FragmentErrorHandler implements Consumer<Throwable> {

    public final Object target;
    public final int kind;

    public FragmentErrorHandler(Object target, int kind) {
        this.target = target;
        this.kind = kind;
    }

    @Override
    public void accept(Throwable error) {
        switch (kind) {
            case 18: {
                final SeriesRecordingDetailsRecordedFragment fragment = (SeriesRecordingDetailsRecordedFragment) target;
                AppLogger.getInstance().error("b", "Could not sync the recordings of the series", error);
                fragment.progress.hide();
                ErrorDialog.Builder builder = new ErrorDialog.Builder(error);
                builder.setCallback(new ErrorDialog.ErrorDialogCallback() {
                    @Override
                    public void onRetry() {
                        fragment.onRetryClicked();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                builder.show(fragment.getContext());
                return;
            }
            default:
                throw new IllegalStateException("No fragment error handler of kind " + kind);
        }
    }
}
