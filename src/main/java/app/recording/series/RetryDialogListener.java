/*
 * Error dialog callback for the recordings screen: cancelling calls the fragment's
 * uiInterface.goBack(true), and retrying runs the stored DeferredRunnable, logging any Throwable's
 * message instead of letting it propagate.
 */
package app.recording.series;

import app.browse.DeferredRunnable;
import app.error.ErrorDialog;

import com.symerex.client.connect.core.log.AppLogger;

public final class RetryDialogListener implements ErrorDialog.ErrorDialogCallback {
    public final ManageRecordingsFragment2 fragment;
    public final DeferredRunnable retryAction;

    public RetryDialogListener(ManageRecordingsFragment2 fragment, DeferredRunnable retryActionInput) {
        this.fragment = fragment;
        this.retryAction = retryActionInput;
    }

    @Override
    public final void onCancel() {
        fragment.uiInterface.goBack(true);
    }

    @Override public final void onRetry() {
        DeferredRunnable runnable = retryAction;
        try {
            // A null retryAction also ends up in the catch, as the resulting NullPointerException
            // is caught and logged.
            runnable.run();
        } catch (Throwable e1) {
            AppLogger.getInstance().error("ManageRecordingsFragment", "Error while retrying:" + e1.getMessage());
        }
    }
}
