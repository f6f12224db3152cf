/*
 * Resolves stream URLs through the stream URL provider held by AppManager.dependencies and reports
 * the outcome to a callback. requestStream forwards to requestStreamUrl with liveContent set to
 * true. requestStreamUrl calls onPlayUrl with the URL, or onPlaybackError with the MediaException.
 */
package app.media.session;

import app.media3.PlaybackParams;
import app.player2.SourceCallback;
import app.player2.SourceListener;

import android.content.Context;
import android.util.Size;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.mediaengine.MediaException;
import com.symerex.client.mediaengine.PlayerType;

public final class StreamRequesterImpl implements StreamRequester {
    @Override
    public final void requestStream(MediaSessionType mediaSessionType,
                                    PlayerType playerType,
                                    PlaybackParams playbackParams,
                                    String str,
                                    SeriesCallback seriesCallback,
                                    Context context,
                                    SourceListener sourceListener,
                                    Size playerViewSize) {
        // sourceListener is passed where a SourceCallback is expected, so SourceListener must be
        // assignable to SourceCallback. Live content is always assumed here.
        requestStreamUrl(mediaSessionType, playerType, playbackParams, str, context, true, sourceListener, playerViewSize);
    }

    @Override
    public final void requestStreamUrl(MediaSessionType mediaSessionType,
                                       PlayerType playerType,
                                       PlaybackParams playbackParams,
                                       String str,
                                       Context context,
                                       Boolean liveContent,
                                       SourceCallback sourceCallback,
                                       Size playerViewSize) {
        String streamUrl;
        try {
            // The provider may throw MediaException without declaring it; this keeps the catch clause valid.
            if (false) {
                throw (MediaException) null;
            }
            streamUrl = AppManager.dependencies.getStreamUrlProvider().getStreamUrl(context, playbackParams, mediaSessionType, str, playerType, liveContent, playerViewSize);
        } catch (MediaException e) {
            sourceCallback.onPlaybackError(e);
            return;
        }
        // Reached only when the provider returned normally; a null URL is passed on as is.
        sourceCallback.onPlayUrl(streamUrl);
    }
}
