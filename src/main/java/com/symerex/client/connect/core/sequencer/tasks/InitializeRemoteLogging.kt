package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import app.factory.ContentRequestFactory
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.MiscUtils
import io.reactivex.rxjava3.core.Completable

class InitializeRemoteLogging(context: Context) : SequencerTask(context) {
    val remoteLoggingManager: RemoteLoggingManager = RemoteLoggingManager

    override fun execute() {
        val coreServices = AppManager.dependencies.getRestConnector().coreServices
        val appName = AppManager.appName()
        val deviceId = ClientUtils.getDeviceId(context)
        // The config is asked for with core services plus app and device identity, all read each
        // time the task runs.
        val remoteLoggingConfig = ContentRequestFactory(
                context,
                coreServices,
                deviceId,
                AppManager.dependencies.getAuthController().bearerToken,
                deviceId,
                AppManager.getAppInfo().versionName,
                null)
        // A failed config load is logged and reported here rather than passed to taskError; the
        // app's identity is added to the remote log lines either way.
        Completable.defer(remoteLoggingConfig)
                .doOnError { e: Throwable ->
                        AppLogger.getInstance().error("Startup Sequence", "Could not load remote logging config due to taskError: $e")
                        MiscUtils.logCallError("Startup Sequence", "remote logging config", e)
                }
                .onErrorComplete().andThen(Completable.fromAction {
                    remoteLoggingManager.extraDimensions["app_name"] = appName
                    remoteLoggingManager.extraDimensions["os_version"] = Build.VERSION.RELEASE
                    remoteLoggingManager.extraDimensions["device_model"] = Build.MODEL
                    // The analytics events' pipeline starts here too, once the client config has loaded.
                    com.symerex.client.connect.core.log.RetaLogManager.start(context.applicationContext as AppManager)
                }).subscribe { taskComplete() }
    }

    override fun isCompleted(): Boolean {
        // Skip when this is not the app's initial start
        return AppManager.appLifecycle.isStartupComplete
    }
}
