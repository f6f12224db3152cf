/*
 * Contract for getting a playable stream for a media session and passing it to a listener or
 * callback.
 */
package app.media.session;

import app.media3.PlaybackParams;
import app.player2.SourceCallback;
import app.player2.SourceListener;

import android.content.Context;
import android.util.Size;

import com.symerex.client.connect.core.media.constants.MediaSessionType;
import com.symerex.client.mediaengine.PlayerType;

public interface StreamRequester {
    /**
     * Variant taking a SeriesCallback and a SourceListener, with no live-content flag.
     */
    void requestStream(MediaSessionType mediaSessionType,
                       PlayerType playerType,
                       PlaybackParams playbackParams,
                       String str,
                       SeriesCallback seriesCallback,
                       Context context,
                       SourceListener sourceListener,
                       Size playerViewSize);

    /**
     * Variant taking an explicit liveContent flag and a SourceCallback for the result.
     */
    void requestStreamUrl(MediaSessionType mediaSessionType,
                          PlayerType playerType,
                          PlaybackParams playbackParams,
                          String str,
                          Context context,
                          Boolean liveContent,
                          SourceCallback sourceCallback,
                          Size playerViewSize);
}
