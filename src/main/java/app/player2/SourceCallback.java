/*
 * Callback for resolving a playback source: it gets either the URL to play or the MediaException
 * raised instead.
 */
package app.player2;

import com.symerex.client.mediaengine.MediaException;

public interface SourceCallback {
    void onPlayUrl(String str);

    void onPlaybackError(MediaException mediaException);
}
