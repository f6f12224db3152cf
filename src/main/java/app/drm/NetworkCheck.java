/*
 * Gates playback on network quality. checkAvailable passes only on a connected network whose type
 * is not 2G. checkAndResolve always gives false, so a failure cannot be resolved.
 */
package app.drm;

import io.reactivex.rxjava3.core.Observable;

import android.content.Context;

import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

public final class NetworkCheck implements PlaybackCheck {

    @Override
    public Observable<Boolean> checkAvailable() {
        Context context = this.context;
        // A disconnected device never reaches getNetworkInfo; it gets false directly.
        if (NetworkUtil.isConnected(context)) {
            // Sampled once, when checkAvailable is called.
            return Observable.just(NetworkUtil.getNetworkInfo(context).type != NetworkType._2G);
        }
        return Observable.just(false);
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
        return 9;
    }

    public Context context;

    /** The chain's screen: the connection is read through it when the check runs. */
    public NetworkCheck(Context context) {
        this.context = context;
    }

}
