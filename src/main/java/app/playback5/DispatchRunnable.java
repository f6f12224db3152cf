package app.playback5;

import android.net.Uri;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.MediaResumer;
import com.symerex.client.util.StringUtils;

/**
 * A deferred playback step, run at once or when a prompt goes away (app.task.Action), or as the
 * action of a Completable (rx Action); kind picks it. Kind 0 (app.content2.CaseMapper kind 2, the
 * last step of PlaybackHelper.prepareStart, with the helper, the parental check's answer and the
 * resolved uri): once the checks let it play, the uri plays in the session on screen. Kind 2 (PlaybackConsumer's media resume when the content cannot resume, with the media
 * resumer, the channel id and the content): plays the channel live, or the content itself when it
 * names no channel.
 */
public final class DispatchRunnable implements Runnable, app.task.Action, io.reactivex.rxjava3.functions.Action {

    public final Object target;
    public final String channelId;
    public final ContentData content;
    public final int kind;
    /** Kind 0: whether the parental check let the content play. */
    public final Boolean allowed;
    /** Kind 0: the stream to play. */
    public final Uri uri;

    public DispatchRunnable(Object target, String channelId, ContentData content, int kind) {
        this.target = target;
        this.channelId = channelId;
        this.content = content;
        this.kind = kind;
        this.allowed = null;
        this.uri = null;
    }

    public DispatchRunnable(Object target, Boolean allowed, Uri uri, int kind) {
        this.target = target;
        this.channelId = null;
        this.content = null;
        this.kind = kind;
        this.allowed = allowed;
        this.uri = uri;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                app.media.session3.PlaybackSession session = app.media.PlaybackSession.getInstance().getSession();
                if (Boolean.TRUE.equals(allowed) && session != null) {
                    session.playUri(uri, null);
                }
                return;
            }
            case 2: {
                MediaResumer resumer = (MediaResumer) target;
                if (StringUtils.isNotEmpty(channelId)) {
                    resumer.resumeChannel(channelId);
                } else {
                    new PlaybackHelper(resumer.navigation, resumer.screen).playContent(content);
                }
                return;
            }
            default:
                throw new IllegalStateException("No playback5 DispatchRunnable of kind " + kind);
        }
    }
}
