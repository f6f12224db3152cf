package app.alerts;

import android.media.AsyncPlayer;

/**
 * The audio of one emergency alert on screen (EasAlertFragment): the player its sound file plays
 * on, off the main thread, until the alert stops it or is closed.
 */
public final class MobiMediaSession {

    public final AsyncPlayer asyncPlayer = new AsyncPlayer("EmergencyAlertAudio");
}
