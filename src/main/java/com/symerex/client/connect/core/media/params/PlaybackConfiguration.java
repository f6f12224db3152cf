package com.symerex.client.connect.core.media.params;

import android.os.Build;
import android.util.TimingLogger;

import com.symerex.client.connect.core.RemoteConfig;

import org.json.JSONArray;

/**
 * Generic Playback-Parameters
 */
public final class PlaybackConfiguration {
    /**
     * Remote config key holding device model names for which the secure decoder is turned off.
     */
    private static final String SECURE_DECODER_MODELS_LIST = "disable_secure_decoder";

    // Config flags

    public boolean flagA = true;

    public boolean flagB = true;

    public boolean flagD = false;

    public boolean flagE = false;

    public boolean flagF = true;

    public boolean flagG = true;

    public String decoderOverride = null;

    /**
     * Hardware decoding unless changed after construction.
     */
    public PreferredDecoder preferredDecoder = PreferredDecoder.HARDWARE;

    public boolean flagM;

    // True when the current device model is in the remote disable_secure_decoder list
    public boolean secureDecoderDisabled;

    public boolean flagL;

    public boolean secureDecoderFlagC;
    public TimingLogger timingLogger;

    /**
     * Reads remote config on every construction. A model matches when it equals an entry ignoring
     * case, and the loop stops at the first match. An empty list leaves the flag false.
     */
    public PlaybackConfiguration() {
        JSONArray disableSecureDecoderList = RemoteConfig.getInstance().getJsonArray(SECURE_DECODER_MODELS_LIST);

        boolean isDeviceInDisableSecureDecoderList = false;

        for (int i = 0; i < disableSecureDecoderList.length(); i++) {
            String item = disableSecureDecoderList.optString(i);
            if (Build.MODEL.equalsIgnoreCase(item)) {
                isDeviceInDisableSecureDecoderList = true;
                break;
            }
        }

        secureDecoderDisabled = isDeviceInDisableSecureDecoderList;
        flagL = false;
        flagM = true;
    }

    /**
     * Helper Enum to encapsulate decoder selection
     */
    public enum PreferredDecoder {
        HARDWARE,
        SOFTWARE
    }

    // Bitrate limits for the engine, in bits per second; 0 leaves the choice to the engine.
    public int maxBitrate;
    public int minBitrate;
    public int startBitrate;

    /** The video decoder, by name, that multiview tiles use; null for the engine's choice. */
    public String multiviewVideoDecoder;

    /** Plays stereo audio whatever the preferred audio track. */
    public boolean forceStereo;

    /** Plays only AVC (H.264) video. */
    public boolean avcOnly;
}
