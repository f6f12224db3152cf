package com.symerex.client.connect.core.recording;

/**
 * Callback for when recording actions have completed.
 */
public interface RecordingResultCallback {
    /**
     * Callback method to handle result of the action.
     *
     * @param result result of task
     */
    void onResult(int result, String error, boolean subscriptionSuccess);
}
