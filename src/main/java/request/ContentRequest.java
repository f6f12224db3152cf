package request;

import com.symerex.client.connect.core.datasources.ContentData;

/**
 * The content a playback is prepared for (rxsupport.PlaybackPreparer); its one user is
 * app.playback5.InlinePlayerSessionFactory, which asks for an inline live channel.
 */
public final class ContentRequest {
    public final ContentData content;

    public ContentRequest(ContentData content) {
        this.content = content;
    }
}
