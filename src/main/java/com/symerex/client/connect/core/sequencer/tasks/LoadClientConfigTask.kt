/*
 * A startup-sequence step that, when the network is connected, fetches the client config and then
 * copies a few of its values into app preferences, the auth controller config and the thumbnail
 * provider before signalling completion. When offline it skips the fetch and applies the values
 * the config already holds. A failed fetch is logged and reported through taskError, and nothing
 * is applied in that case. isCompleted is hard-wired to false.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig

class LoadClientConfigTask(context: Context, private val clientConfig: ClientConfig) :
    SequencerTask(context) {
    private val logTag: String = LoadClientConfigTask::class.java.simpleName

    override fun execute() {

        // Offline, the values already held by clientConfig are applied at once, without waiting
        // for a fetch.
        if (AppManager.dependencies.getNetworkManager().isConnected) {
            clientConfig.load(
                context,
                object : ClientConfig.Callback {
                    override fun onCompleted() {
                        AppLogger.getInstance().debug(logTag, "LoadClientConfig: taskComplete")
                        // applySessionConfig runs before taskComplete, so the settings are written
                        // by the time completion is signalled.
                        applySessionConfig()
                        taskComplete()
                    }

                    override fun onError(throwable: Throwable) {
                        AppLogger.getInstance().error(
                            "Startup Sequence",
                            "Failed to load Client Config $throwable "
                        )
                        taskError(throwable)
                    }
                }
            )
        } else {
            applySessionConfig()
            taskComplete()
        }
    }

    /**
     * The session-length key depends on the device: on Fire TV it is tv_session_length_minutes,
     * otherwise mobile_session_length_minutes. The same name is used both to read the config and
     * to store the preference. commit writes the preference synchronously.
     */
    private fun applySessionConfig() {
        var sessionLengthKey = "mobile_session_length_minutes"
        if (AppManager.isFireTV) {
            sessionLengthKey = "tv_session_length_minutes"
        }
        AppPreferences.getInstance().editor.putInt(sessionLengthKey, clientConfig.getInt(sessionLengthKey))
            .commit()

        AppManager.dependencies.authController().config.supportSinglePassAuth =
            clientConfig.getBoolean("support_single_pass_auth")
        AppManager.components.thumbnailProvider().setUses52Api(
            AppManager.dependencies.getClientConfig().getBoolean("use_vidless_thumbnail_api_v5_2")
        )
    }

    override fun isCompleted(): Boolean {
        return false
    }
}
