package app.di2;

import com.symerex.client.connect.core.util.VoiceOver;

/**
 * The app's delayed spoken messages: a text posted here is announced by the screen reader after the
 * delay (VoiceOver.announceDelayed), when one is active. Its only user is
 * app.browse.BrowseBaseFragment.showEmptyState (the empty-screen message, one second after it shows).
 */
public final class AppHandler {
    private final VoiceOver voiceOver;

    public AppHandler(VoiceOver voiceOver) {
        this.voiceOver = voiceOver;
    }

    /** Announces {@code text} after {@code delayMillis} if a screen reader is on; else nothing. */
    public void postDelayed(long delayMillis, String text) {
        voiceOver.announceDelayed(delayMillis, text);
    }
}
