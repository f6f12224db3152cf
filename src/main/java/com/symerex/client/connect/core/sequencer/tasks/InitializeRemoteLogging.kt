package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.LoggingConfigAction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingConfig
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.ErrorMessageUtil
import rx.Completable

class InitializeRemoteLogging(context: Context) : SequencerTask(context) {
    val remoteLoggingManager: RemoteLoggingManager = RemoteLoggingManager

    override fun execute() {
        val coreServices = AppManager.appServices.restClient.coreServices
        val appName = AppManager.appName()
        // The config is built from core services plus app and device identity, all read each time
        // the task runs.
        val remoteLoggingConfig = RemoteLoggingConfig(context,
                coreServices,
                appName,
                ErrorMessageUtil.versionName(context),
                Build.VERSION.RELEASE,
                Build.MODEL,
                ErrorMessageUtil.deviceId(context))
        // A failed config load is logged and reported here rather than passed to taskError;
        // LoggingConfigAction and LoggingErrorAction both receive this task.
        Completable.fromCallable(remoteLoggingConfig)
                .l(Refresher({ e: Throwable ->
                        AppLogger.getInstance().error("Startup Sequence", "Could not load remote logging config due to taskError: $e")
                        ErrorMessageUtil.logError(e)
                }, 2))
                .w().f(Completable.fromAction(
                LoggingConfigAction(3, this,
            appName))).A(LoggingErrorAction(this, 3))
    }

    override fun isCompleted(): Boolean {
        // Skip when the initial OTT flag is not set
        return !AppManager.appComponent.ottConfig().isInitial
    }
}
