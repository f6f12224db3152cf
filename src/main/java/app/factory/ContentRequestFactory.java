/*
 * Supplies a Completable that runs a RemoteLogConfigTask built from the stored API client,
 * session, client, device and region values plus the remote logging key for the context. Each get
 * call builds a new task, and the work runs on the background io scheduler only once the
 * Completable is subscribed.
 */
package app.factory;

import io.reactivex.rxjava3.functions.Supplier;

import android.content.Context;

import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager;
import com.symerex.client.rest.CoreAPI;

import io.reactivex.rxjava3.core.Completable;

import app.background.BackgroundSchedulers;

public final class ContentRequestFactory implements Supplier<Completable> {
    public final Context context;
    public final CoreAPI coreApi;
    public final String sessionKey;
    public final String userAgent;
    public final String clientId;
    public final String deviceId;
    public final String regionCode;

    public ContentRequestFactory(Context context, CoreAPI coreApi, String sessionKey, String userAgent, String clientId, String deviceId, String regionCode) {
        this.context = context;
        this.coreApi = coreApi;
        this.sessionKey = sessionKey;
        this.userAgent = userAgent;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.regionCode = regionCode;
    }

    @Override
    public final Completable get() {
        Context context = this.context;
        CoreAPI coreApi = this.coreApi;
        String sessionKey = this.sessionKey;
        String userAgent = this.userAgent;
        RemoteLoggingManager remoteLoggingManager = RemoteLoggingManager.INSTANCE;
        // The logging key is looked up from the context on every get call, not at construction.
        String slideGroupId = RemoteLoggingManager.getLoggingKey(context);
        String deviceId = this.deviceId;
        String regionCode = this.regionCode;
        String clientId = this.clientId;
        RemoteLogConfigTask task = new RemoteLogConfigTask(slideGroupId, coreApi, sessionKey, userAgent, clientId, deviceId, regionCode);
        // fromAction defers the task until subscription; subscribeOn moves it off the caller's
        // thread.
        return Completable.fromAction(task).subscribeOn(BackgroundSchedulers.io);
    }
}
