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

    // What the player screen shows while this configuration plays; a background copy shows none.
    public boolean showSpinner = true;
    public boolean showControls = true;
    public boolean showTitle = true;
    public boolean showOverlay = true;
    public boolean showErrors = true;

    /** Plays without sound. */
    public boolean silent;

    /** Plays behind other screens (no UI of its own). */
    public boolean background;

    /** The stream profile and quality label asked for; null for the defaults. */
    public String profileName;
    public String quality;

    /** Keeps the session watching the playback after it started (catch-up sessions always do). */
    public boolean monitorPlayback;

    /** Whether the user may seek in this playback. */
    public boolean seekEnabled = true;

    /** Keeps a paused recording from switching to live when it ends. */
    public boolean liveSwitchDisabled;

    /** The playback speed, 1 for normal. */
    public float playbackSpeed = 1f;

    /** Copied to the new player: whether it may start at once, and whether an ad is playing. */
    public boolean ready = true;
    public boolean adPlaying;

    /** A stream URL to play as it is; null to resolve it from the media class (MediaSessionBuilder). */
    public String playbackUrl;

    // What an inline player (app.playback5.InlinePlayerSessionFactory, their only writer) turns off:
    // the garvetix stats, subtitles, ads, analytics and the resume from a bookmark.
    public boolean enableGarvetix = true;
    public boolean showSubtitles = true;
    public boolean enableAds = true;
    public boolean enableAnalytics = true;
    public boolean resumeFromBookmark = true;

    /** Plays without the secure video path (the inline player config's disableSecureVideoPath). */
    public boolean disableSecureVideoPath;

    /** Plays in an inline player (a card or a details header) rather than full screen. */
    public boolean inlinePlayback;
}
