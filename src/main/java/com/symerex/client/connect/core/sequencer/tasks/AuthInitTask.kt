/*
 * Start-up step that points the auth library's static logger at the app's AppLogger, with each of
 * its four levels mapped to the matching logger call. It then logs whether the user is signed in
 * and completes inside execute.
 */
package com.symerex.client.connect.core.sequencer.tasks

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.LogProvider
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.task.SequencerTask

/**
 * Gives the auth code the app's log (its own default drops every message), then completes.
 */
class AuthInitTask(
    context: Context,
    private val authController: AuthController,
    private val logger: AppLogger
) : SequencerTask(context) {
    override fun execute() {
        // logger is set on the AuthController class, not on the injected authController, so it
        // applies to all auth code, and a later run replaces it.
        AuthController.logger = object : LogProvider {
            override val log: LogProvider.Logger = object : LogProvider.Logger {
                override fun v(tag: String, message: String) {
                    logger.verbose(tag, message)
                }

                override fun d(tag: String, message: String) {
                    logger.debug(tag, message)
                }

                override fun i(tag: String, message: String) {
                    logger.info(tag, message)
                }

                override fun e(tag: String, message: String) {
                    logger.error(tag, message)
                }
            }
        }
        logger.info(TAG, "Auth initialized, signed in: ${authController.isAuthenticated}")
        // The step completes before execute returns, and nothing here reports taskError.
        taskComplete()
    }

    companion object {
        private const val TAG = "AuthInitTask"
    }
}
