package app.playback5;

import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.tv.MediaResumer;
import com.symerex.client.util.StringUtils;

/**
 * A deferred playback step, run at once or when a prompt goes away (app.task.Action); kind picks
 * it. Kind 2 (PlaybackConsumer's media resume when the content cannot resume, with the media
 * resumer, the channel id and the content): plays the channel live, or the content itself when it
 * names no channel.
 */
public final class DispatchRunnable implements Runnable, app.task.Action {

    public final Object target;
    public final String channelId;
    public final ContentData content;
    public final int kind;

    public DispatchRunnable(Object target, String channelId, ContentData content, int kind) {
        this.target = target;
        this.channelId = channelId;
        this.content = content;
        this.kind = kind;
    }

    @Override
    public void run() {
        switch (kind) {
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
