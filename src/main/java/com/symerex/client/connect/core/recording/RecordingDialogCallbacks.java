package com.symerex.client.connect.core.recording;

/**
 * Hooks a recording action uses on its screen: the waiting spinner, the blocking spinner (the
 * window stops taking focus meanwhile) and showing a dialog.
 */
public interface RecordingDialogCallbacks {
    void showDialog(androidx.fragment.app.DialogFragment dialog);

    void showSpinner();

    void hideSpinner();

    void showBlocking();

    void hideBlocking();

    /** The screen's context, or null while it has none (a fragment not attached). */
    android.content.Context context();
}
