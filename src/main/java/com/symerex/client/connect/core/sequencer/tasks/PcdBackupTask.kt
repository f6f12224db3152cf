/*
 * Fires a one-off request for the PCD fail-open response. It sends the device name, app version,
 * platform, OS release, model and locale, then maps the result through BlackoutPipelineFunction on
 * the io scheduler. taskComplete is called right after subscribing, without waiting for the
 * response. The two consumer objects only log the success or the failure. backupSent lives in the
 * companion object, so it is shared by every instance for the life of the process.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import android.os.Build
import com.google.gson.JsonObject
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.util.AppVersionUtils
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.schedulers.Schedulers
import app.blackout.BlackoutPipelineFunction

class PcdBackupTask(context: Context) : SequencerTask(context) {

    override fun execute() {
        // The flag is set before the request is built, so isCompleted reports true from here on
        // even if the call fails.
        backupSent = true
        val remoteService = AppManager.dependencies.pcdManager.get()
        // The locale goes in twice: once as language_country (for example "en" and "US" give
        // en_US), and once as the bare language. If getPcdFailOpen returns null, the safe calls
        // skip the subscription and the task still completes.
        val pcdFailOpenSingle = AppManager.dependencies.restManager()
            .getCoreServices()
            .getPcdFailOpen(
                AppManager.getDeviceName(),
                AppVersionUtils.getAppVersion(context),
                "android",
                Build.VERSION.RELEASE,
                Build.MODEL,
                context.resources.configuration.locale.language + "_" +
                        context.resources.configuration.locale.country,
                context.resources.configuration.locale.language
            )?.subscribeOn(Schedulers.io())
            ?.map(BlackoutPipelineFunction(remoteService, 5))
        pcdFailOpenSingle?.subscribe(
            PcdBackupSuccessConsumer,
            PcdBackupErrorConsumer
        )
        taskComplete()
    }

    override fun isCompleted(): Boolean {
        // Once any instance has run execute, every later instance reports itself completed.
        return backupSent
    }

    companion object {
        private var backupSent = false
    }

    object PcdBackupSuccessConsumer : Consumer<JsonObject> {
        override fun accept(pcd: JsonObject) {
            AppLogger.getInstance().debug("LoadPCDBackupTask","Response loaded for PCD Backup")
        }
    }
    object PcdBackupErrorConsumer : Consumer<Throwable> {
        override fun accept(pcdError: Throwable) {
            AppLogger.getInstance().error(
                "LoadPCDBackupTask",
                "Exception while fetching pcd backup response, ${pcdError.message}"
            )
        }
    }


}
