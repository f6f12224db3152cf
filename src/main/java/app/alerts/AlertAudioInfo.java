/*
 * Holds an alert's id, its message text and an audio file, which is null for alerts that carry no
 * audio.
 */
package app.alerts;

import java.io.File;

public final class AlertAudioInfo {
    public final String alertId;
    public final File file;
    public final String message;

    public AlertAudioInfo(String alertMessage, String alertId, File file) {
        this.message = alertMessage;
        this.file = file;
        this.alertId = alertId;
    }
}
