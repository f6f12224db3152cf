package com.symerex.client.connect.core.eas.rest;

/**
 * An emergency alert (EAS or EAN) as the alerts service sends it: its id, the text to show and,
 * when it has one, the audio to play with it.
 */
public class Alert {

    public String alert_id;
    public String alert_message;
    public String audio_url;
}
