/*
 * Session callback for inline RECENT cards that reacts to a single event: when catch-up completes
 * it reveals the card's video area and fades the card's image in, and it ignores every other
 * playback event. The container must be a DraweeCardView, because onCatchupCompleted casts it
 * without checking.
 */
package app.playback5;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import java.util.List;

import app.tv.filter.CardFocusAnimationListener;
import app.media2.MediaStats;
import app.garvetix.PlaybackStats;
import app.media.session3.PlaybackSession;
import app.screenlock.MobiAudioTrack;

public final class NoOpPlaybackListener implements PlaybackSession.SessionCallback {
    public final ViewGroup container;

    public NoOpPlaybackListener(ViewGroup container) {
        this.container = container;
    }

    @Override
    public void  onCatchupCompleted() {
        DraweeCardView card = (DraweeCardView) container;
        card.getVideoViewContainer().setVisibility(View.VISIBLE);
        Animation buttonsFadeInAnim = AnimationUtils.loadAnimation(
                card.getContext(), R.anim.video_content_fade_in);
        // The animation listener is handed the same card, so it acts on that card while the fade
        // runs.
        buttonsFadeInAnim.setAnimationListener(new CardFocusAnimationListener(card));
        card.frescoImage.startAnimation(buttonsFadeInAnim);
    }

    /**
     * Position, buffering and progress updates are dropped; for sessions from
     * InlinePlayerSessionFactory the seek bar is driven by PlaybackStateListener instead.
     */
    @Override
    public void  onPositionChanged(final long positionUs) {
    }

    @Override
    public void  onMetadata(final byte[] metadataId3) {
    }

    @Override
    public void  onStopped() {
    }

    /**
     * Errors are not handled here; PlaybackStateListener receives STATE_ERROR through the
     * controller and chooses between a decoder retry and ending the stream.
     */
    @Override
    public void  onError(final PlaybackStats errorStats) {
    }

    @Override
    public void  onBuffering(final int bufferPercentage, final long bufferPositionMs) {
    }

    @Override
    public void  onPlaybackStarted() {
    }

    @Override
    public void  onPrepared() {
    }

    @Override
    public void  onCompleted() {
    }

    @Override
    public void  onRelease() {
    }

    @Override
    public void  onProgress(long total, long buffered) {
    }

    @Override
    public void onProgramUpdated(Channel channel, MediaSessionType session, boolean tsbAvailable) {
        // We have nothing to do here
    }

    @Override
    public void  onSeekCompleted(MediaStats stats, PlaybackStats playbackStats) {
    }

    /** Nothing to do once playback is authorized (Kotlin's default body is not seen from Java). */
    @Override
    public void onPlaybackAuthorized() {
    }

    @Override
    public void  onTracksChanged(List captionTracks,
                                      MobiAudioTrack activeAudioTrack) {
    }
}
