/*
 * MediaControllerCompat callback behind the inline player's state stream. Each state is first
 * pushed to the emitter. PLAYING then reveals the player and updates the seek bar, STOPPED and
 * ERROR clear playbackActive, and ERROR either falls back to the software decoder or completes the
 * stream. The owning InlinePlayerHelper supplies the view, activity and channel used for a
 * restart.
 */
package app.playback5;

import android.app.Activity;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.symerex.client.connect.core.media.params.PlaybackConfiguration;
import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import io.reactivex.rxjava3.core.ObservableEmitter;

import app.playback.PlaybackSessionModel;
import app.media.session3.PlaybackSession;

public final class PlaybackStateListener extends MediaControllerCompat.Callback {
    public final InlinePlayerHelper owner;
    public final ObservableEmitter emitter;
    public final ViewGroup container;
    public final SeekBar seekBar;
    public final PlaybackSession mediaSession;
    public final PlaybackConfiguration playbackConfig;
    public boolean playbackActive = false;

    public PlaybackStateListener(InlinePlayerHelper owner, ObservableEmitter emitter,
                                 ViewGroup container, SeekBar seekBar,
                                 PlaybackSession mediaSession,
                                 PlaybackConfiguration playbackConfig) {
        this.owner = owner;
        this.emitter = emitter;
        this.container = container;
        this.seekBar = seekBar;
        this.mediaSession = mediaSession;
        this.playbackConfig = playbackConfig;
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat state) {
        // Emitting before the switch means subscribers see every state, including the ones the
        // switch ignores, such as buffering or paused.
        emitter.onNext(state);

        final int playbackState = state.getState();

        switch (playbackState) {
            case PlaybackStateCompat.STATE_STOPPED:
                if (playbackActive) {
                    playbackActive = false;
                }
                break;
            case PlaybackStateCompat.STATE_PLAYING:
                // For containers that are not cards, the channel logo and channel number
                // placeholders on the inline view are hidden once video plays; either view may be
                // absent.
                container.setVisibility(View.VISIBLE);
                if (!(container instanceof DraweeCardView)) {
                    final View inlinePlayer = owner.inlinePlayerView;
                    if (inlinePlayer != null) {
                        ImageView channelLogo = (ImageView) inlinePlayer
                                .findViewById(R.id.channel_logo);
                        ImageView channelNumberLogo =
                                (ImageView) inlinePlayer
                                        .findViewById(R.id.channel_number_holder);
                        if (channelLogo != null) {
                            channelLogo.setVisibility(View.GONE);
                        }
                        if (channelNumberLogo != null) {
                            channelNumberLogo.setVisibility(View.GONE);
                        }
                    }
                }
                playbackActive = true;
                if (seekBar != null) {
                    final PlaybackSessionModel session = mediaSession.getCurrentSession();
                    if (session != null && session.getContentData() != null) {
                        long progress = state.getPosition();
                        // A negative position leaves the seek bar untouched. The position is in
                        // milliseconds and progress is set in seconds, so 90500 ms becomes 90; the
                        // max from ContentProgress.getDuration has to be in seconds too for the
                        // bar to line up.
                        if (progress >= 0) {
                            seekBar.setMax((int) app.player2.ContentProgress.getDuration(session.getContentData()));
                            seekBar.setProgress(((int) progress) / 1000);
                            seekBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
                break;
            case PlaybackStateCompat.STATE_ERROR:
                playbackActive = false;
                // Masking turns the int error code into its unsigned value, so a code with the top
                // bit set compares as a large positive long; -1, for example, becomes 4294967295.
                final long exceptionCode = state.getErrorCode() & 0xFFFFFFFFL;
                // A hardware decoder failure restarts playback with the software decoder
                if (playbackConfig.preferredDecoder == PlaybackConfiguration.PreferredDecoder.HARDWARE
                        && exceptionCode == 2147614721L) {
                    // The static flag is cleared before the restart, so sessions configured after
                    // this by InlinePlayerSessionFactory use the software decoder, and it stays
                    // off for later sessions as well.
                    InlinePlayerHelper.useHardwareDecoder = false;
                    owner.stopPlayback(owner.inlinePlayerView);

                    // The restart needs the activity reference, the view and the channel to still
                    // be set on the owner; otherwise playback stays stopped and the stream is not
                    // completed.
                    if (owner.activityRef != null
                            && owner.inlinePlayerView != null
                            && owner.currentChannel != null) {
                        owner.startPlayback((Activity) owner.activityRef.get(), owner.inlinePlayerView,
                                owner.currentChannel);
                    }
                } else {
                    // Any other error ends the stream. A software-decoder failure with the same
                    // code also lands here, so there is at most one fallback.
                    emitter.onComplete();
                }
                break;
        }
    }
}
