package app.drm;

import A9.u;

import android.content.Context;

import com.symerex.client.util.NetworkType;
import com.symerex.client.util.NetworkUtil;

public final class NetworkCheck implements PlaybackCheck {

    @Override
    public u<Boolean> checkAvailable() {
        Context context = this.context;
        // getNetworkInfo is queried only while connected. Any connection type other than 2G counts
        // as available.
        if (NetworkUtil.isConnected(context)) {
            return u.just(NetworkUtil.getNetworkInfo(context).type != NetworkType._2G);
        }
        return u.just(false);
    }

    @Override
    public u<Boolean> checkAndResolve() {
        // There is no resolution step, so a failed network check stays failed.
        return u.just(false);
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

}
