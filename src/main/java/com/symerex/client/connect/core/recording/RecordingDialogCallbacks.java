package com.symerex.client.connect.core.recording;

/**
 * Hooks a recording dialog uses to show itself and to report each user choice.
 */
public interface RecordingDialogCallbacks {
    void showDialog(androidx.fragment.app.DialogFragment dialog);

    void onRecordClick();

    void onCancelClick();

    void onDismiss();

    void onSeriesClick();
}
