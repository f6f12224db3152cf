/*
 * Decides whether content may play given the user's in-home status, as a one-value Boolean
 * Observable. checkAvailable is true when the user is in home, or when they are out of home but
 * the content is playable. For example, out of home with unplayable content gives false.
 * checkAndResolve always gives false, so this check cannot be resolved, and isBlocking is false.
 */
package app.drm;

import io.reactivex.rxjava3.core.Observable;

import app.resources.LogHelper;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.datasources.ContentData;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.media.MediaPlaybackHelper;
import com.symerex.client.connect.core.util.ClientUtils;

public final class HomeCheck implements PlaybackCheck {

    @Override
    public Observable<Boolean> checkAvailable() {
        AppLogger.getInstance().verbose("PLAYBACKSEQUENCE", "In / out of home check");
        ContentData content = this.content;
        if (content != null) {
            ContentData.Type type = content.type;
            // Only program and channel content take this logging step; other types and null
            // content skip it.
            if (type == ContentData.Type.PROGRAM || type == ContentData.Type.CHANNEL) {
                AppManager.dependencies.getLogHelper();
                LogHelper.ToastStrings.logStartup();
            }
        }
        // The content is passed on even when null.
        return Observable.just(!ClientUtils.isUserOutOfHome() || MediaPlaybackHelper.isContentPlayable(content));
    }

    @Override
    public Observable<Boolean> checkAndResolve() {
        return Observable.just(false);
    }

    @Override
    public boolean isBlocking() {
        return false;
    }

    @Override
    public int getType() {
        return 15;
    }

    public final ContentData content;

    public HomeCheck(ContentData content) {
        this.content = content;
    }

}
