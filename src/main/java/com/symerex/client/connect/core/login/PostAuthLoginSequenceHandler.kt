/*
 * Decides, after a token refresh, whether the user can be treated as logged in. If so, it runs the
 * injected login sequence and records the last logged-in profile. handlePostAuthResult picks a
 * path from the refresh error and token state, possibly calling interactive auth, and every path
 * that logs in goes through onHaveToken, which blocks on runLoginSequence.
 * createLoginSequenceCompletable wraps that sequence and moves it to the io scheduler. It restarts
 * the sequence after vending-update errors, and after unrecoverable network or server errors once
 * the user answers an error dialog.
 */
package com.symerex.client.connect.core.login

import android.content.Context
import com.symerex.client.auth.AuthController
import com.symerex.client.auth.HttpErrorParser
import com.symerex.client.auth.AuthModeChangedException
import com.symerex.client.auth.RefreshResult
import com.symerex.client.auth.RefreshTokensExpiredException
import com.symerex.client.auth.UserNotFoundException
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.sequencer.tasks.VendingUpdateException
import com.symerex.client.connect.core.util.MiscUtils
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.ThrowableFormatter
import com.symerex.client.util.TimeUtils
import com.symerex.client.util.blockingAwait
import app.error.ErrorDialog
import com.symerex.client.connect.core.ui.alert.ErrorType
import app.errors2.RequestTag
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.internal.operators.completable.CompletableCreate
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.ExecutionException
import retrofit2.HttpException

class PostAuthLoginSequenceHandler(
        private val context: Context,
        private val authController: AuthController,
        private val loginSequence: Completable
) {
    /**
     * Each call wraps loginSequence afresh. The recursive calls sit inside the error handler, so a
     * new chain is built only when an error arrives, and subscribing to it runs loginSequence
     * again from the start.
     */
    private fun createLoginSequenceCompletable(): Completable =
        loginSequence
                .subscribeOn(Schedulers.io())
                .onErrorResumeNext { e ->
                    AppLogger.logger().error(TAG, "Error performing login sequence: $e")
                    AppLogger.logger().error(TAG, ThrowableFormatter.format(e))
                    when {
                        // A VendingUpdateException, thrown directly or as the cause, restarts the
                        // whole sequence without showing a dialog.
                        e is VendingUpdateException || e.cause is VendingUpdateException ->
                            createLoginSequenceCompletable()

                        RestUtil.isNetworkOrServerError(e) || e.cause?.let { RestUtil.isNetworkOrServerError(it) } == true -> {
                            // HTTP errors the callbacks judge recoverable are passed on unchanged
                            // instead of prompting the user; other network or server errors show a
                            // dialog first.
                            if ((e is HttpException) && authController.callbacks.isRecoverableHttpError(HttpErrorParser.parse(e))) {
                                Completable.error(e)
                            } else {
                                // Both onRetry and onCancel complete this emitter.
                                CompletableCreate { emitter ->
                                    val code = RestUtil.diagnosticCode(e)?.let {
                                        RequestTag("NET").apply {
                                            sequence = it
                                            recordError(e)
                                        }.buildKey()
                                    }
                                    // The restart chained by andThen starts only after the emitter
                                    // completes, so both retry and cancel rerun the sequence once
                                    // the dialog is answered.
                                    ErrorDialog.Builder(ErrorType.NETWORK_ERROR).apply {
                                        cancelable = true
                                        setContext(context)
                                        message = code
                                        callback = object : ErrorDialog.ErrorDialogCallback {
                                            override fun onRetry() {
                                                emitter.onComplete()
                                            }

                                            override fun onCancel() {
                                                emitter.onComplete()
                                            }
                                        }
                                    }.show()
                                }.andThen(createLoginSequenceCompletable())
                            }
                        }

                        else ->
                            Completable.error(e)
                    }
                }

    /**
     * Returns true only if the blocking run finishes. An ExecutionException is logged through its
     * cause and returns false without saving the profile, while any other exception leaves this
     * method.
     */
    private fun onHaveToken(): Boolean {
        return try {
            AppLogger.logger().debug(TAG, "performing login sequence")
            runLoginSequence()
            ProfileManager.setLastLoggedInProfile()
            true
        } catch (e: ExecutionException) {
            MiscUtils.logCallError(TAG, "Login sequence", e.cause)
            false
        }
    }

    /**
     * Handles the result of a token refresh: falls back to interactive auth when there is no
     * valid token and runs the login sequence once authenticated.
     *
     * This method blocks.
     */
    fun handlePostAuthResult(refreshResult: RefreshResult, interactiveAuth: (() -> AuthenticationInfo?)?): Boolean {
        val refreshError: Throwable? = refreshResult.error
        var authInfo: AuthenticationInfo?

        AppLogger.logger().info(TAG, "PostAuthLoginSequenceHandler.handlePostAuthResult START")
        try {

            // Checked before the token state, so a mode change or a missing user returns false
            // even when the refresh result holds a valid token; both fall through to the final
            // return.
            if (refreshError is AuthModeChangedException) {
                AppLogger.logger().info(TAG, "handlePostAuthResult: Authentication Mode is changed.")
            } else if (refreshError is UserNotFoundException) {
                AppLogger.logger().info(TAG, "handlePostAuthResult: User Not found with given details.")
            } else if (refreshResult.hasValidToken()) {
                AppLogger.logger().info(TAG, "handlePostAuthResult: have unexpired and valid token")
                return onHaveToken()

            } else if (refreshError is InterruptedException) {
                // Rethrown rather than returned, so an interrupted refresh leaves through the
                // finally block as an exception.
                throw refreshError

            } else if (refreshError !is RefreshTokensExpiredException && refreshError != null && !authController.isUnrecoverableRefreshFailure(refreshResult)) {
                // Any other non-null error, unless it is an expired refresh token or one the
                // controller calls unrecoverable, is treated as transient, and the login sequence
                // runs on the existing credentials.
                AppLogger.logger().info(TAG, "handlePostAuthResult: there was a network/internal error trying to refresh credentials, we are going to act like we are logged in until such time as network recovers")
                return onHaveToken()

            } else if (interactiveAuth != null) {
                AppLogger.logger().info(TAG, "handlePostAuthResult: do NOT have unexpired and valid token, calling interactive auth")
                authInfo = interactiveAuth.invoke()
                AppLogger.logger().info(TAG, "handlePostAuthResult: interactive auth returned authinfo: $authInfo")
                // Success needs a non-null, valid result that storeRefreshedInfo accepts with the
                // current time; failing any of these logs an error and returns false.
                if (authInfo != null && authInfo.isValid && authController.storeRefreshedInfo(authInfo, TimeUtils.now())) {
                    return onHaveToken()
                } else {
                    AppLogger.logger().error(TAG, "handlePostAuthResult: interactive auth not successful")
                }

            } else {
                AppLogger.logger().error(TAG, "handlePostAuthResult: no valid token, and no interactive auth")
            }

        } finally {
            AppLogger.logger().info(TAG, "PostAuthLoginSequenceHandler.handlePostAuthResult END")
        }
        // Reached by every path that neither ran the login sequence nor threw.
        return false
    }

    /**
     * Runs the login sequence
     */
    internal fun runLoginSequence() {
        // Blocks the calling thread until the wrapped sequence, with its restarts, completes or
        // fails.
        blockingAwait(createLoginSequenceCompletable())
    }

    companion object {
        const val TAG = "Login"
    }
}
