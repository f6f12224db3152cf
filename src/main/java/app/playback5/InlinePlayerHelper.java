package app.playback5;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.symerex.client.connect.core.epg.Channel;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.connect.tv.R;
import com.symerex.client.connect.tv.presenters.DraweeCardView;

import java.lang.ref.WeakReference;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Function;

import session.SessionPool;

/**
 * Plays a channel live, muted of extras, inside a card or a header container (the inline player).
 * One helper drives one container at a time: showing it in another container stops the first.
 * A session is taken from the SessionPool for as long as the container plays, and the playback
 * states come from InlinePlayerSessionFactory's Observable; a hardware decoder failure turns
 * useHardwareDecoder off and PlaybackStateListener restarts playback here.
 */
public final class InlinePlayerHelper {
    /** Cleared for good after a hardware decoder failure, so later inline sessions decode in software. */
    public static boolean useHardwareDecoder = true;

    private static final String VIDEO_FRAME_TAG = "inline_video_frame";

    /** The container playing now, null when none. */
    public ViewGroup inlinePlayerView;
    public WeakReference<Activity> activityRef;
    public Channel currentChannel;
    /** The controller callback of the current subscription (see MediaSessionSubscriber). */
    public PlaybackStateListener playbackListener;

    private SessionPool.Handle sessionHandle;
    private Disposable playbackDisposable;

    /**
     * Starts channel in container, first stopping whatever this helper played before. Without an
     * activity nothing plays.
     */
    public void showInlinePlayer(Activity activity, ViewGroup container, Channel channel) {
        if (inlinePlayerView != null) {
            stopPlayback(inlinePlayerView);
        }
        if (activity == null) {
            return;
        }
        startPlayback(activity, container, channel);
    }

    /**
     * Takes a session (RECENT for a card, PIP for any other container) and plays channel into
     * container. The container, activity and channel are kept so that a decoder failure can start
     * it again.
     */
    public void startPlayback(Activity activity, ViewGroup container, Channel channel) {
        activityRef = new WeakReference<>(activity);
        inlinePlayerView = container;
        currentChannel = channel;
        MediaSessionType sessionType = container instanceof DraweeCardView ? MediaSessionType.RECENT : MediaSessionType.PIP;
        View progress = container.findViewById(R.id.progress_bar);
        SeekBar seekBar = progress instanceof SeekBar ? (SeekBar) progress : null;
        // A session that cannot be built or started ends here like any playback error: stopped.
        playbackDisposable = Observable.fromCallable(() -> SessionPool.acquire(activity, videoFrame(container), sessionType))
                .doOnNext(handle -> sessionHandle = handle)
                .flatMap((Function) new InlinePlayerSessionFactory(this, sessionType, container, activity, channel, seekBar))
                .subscribe(state -> { }, error -> stopPlayback(container));
    }

    /**
     * Ends the subscription (which unregisters the controller callback) and gives the session back.
     * The container, activity and channel stay, so that playback can be started again.
     */
    public void stopPlayback(ViewGroup container) {
        if (playbackDisposable != null) {
            playbackDisposable.dispose();
            playbackDisposable = null;
        }
        playbackListener = null;
        if (sessionHandle != null) {
            sessionHandle.release();
            sessionHandle = null;
        }
        if (container != null) {
            View progress = container.findViewById(R.id.progress_bar);
            if (progress instanceof SeekBar) {
                progress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Stops playback and shows container as it was before it played: the channel logo and number
     * that playing hid come back, and the helper forgets the container, activity and channel.
     */
    public void resetViews(ViewGroup container) {
        stopPlayback(container);
        if (container != null) {
            View channelLogo = container.findViewById(R.id.channel_logo);
            if (channelLogo != null) {
                channelLogo.setVisibility(View.VISIBLE);
            }
            View channelNumber = container.findViewById(R.id.channel_number_holder);
            if (channelNumber != null) {
                channelNumber.setVisibility(View.VISIBLE);
            }
        }
        inlinePlayerView = null;
        activityRef = null;
        currentChannel = null;
    }

    /**
     * Where the video of container draws: a card's video area, the container itself when it is a
     * frame, else a frame added once at the top of the container (a details header's panel).
     */
    static FrameLayout videoFrame(ViewGroup container) {
        if (container instanceof DraweeCardView) {
            return (FrameLayout) ((DraweeCardView) container).getVideoViewContainer();
        }
        if (container instanceof FrameLayout) {
            return (FrameLayout) container;
        }
        View added = container.findViewWithTag(VIDEO_FRAME_TAG);
        if (added instanceof FrameLayout) {
            return (FrameLayout) added;
        }
        FrameLayout frame = new FrameLayout(container.getContext());
        frame.setTag(VIDEO_FRAME_TAG);
        container.addView(frame, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return frame;
    }

    /** The subscription of the playback in progress, null when none plays (disposed once it stops). */
    public Disposable getDisposable() {
        return playbackDisposable;
    }
}
