/*
 * Packs several small callbacks into one class, and the constructor's kind chooses which behavior
 * runs. As an Rx error consumer it logs a message picked by kind, and as an ErrorAlert listener it
 * either logs a login dismissal or closes the app. As an Rx predicate it keeps catch-up programs
 * that are still playable, and as a Guava function it turns a Bundle into a media3 Cue.
 */
package com.symerex.client.connect.core

import alert.ErrorAlert
import android.os.Bundle
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.MobiErrorException
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.TimeUtils
import io.reactivex.rxjava3.functions.Consumer as Consumer2
import io.reactivex.rxjava3.functions.Predicate
import androidx.media3.common.text.Cue

class CoreHandler(val kind: Int) : Consumer2<Throwable>, Predicate<ProgramData>, ErrorAlert.ErrorListener, com.google.common.base.Function<Any, Any?> {

    companion object {
        @JvmStatic
        fun hashOf(seed: Int, factor: Int, list: List<*>): Int {
            // Int arithmetic wraps on overflow. Example: an empty list hashes to 1, so seed 2 and
            // factor 31 give (1 + 2) * 31 = 93.
            return (list.hashCode() + seed) * factor
        }

        @JvmStatic
        fun appendInt(value: Int, base: String?): String {
            // A null base throws NullPointerException; appendInt(5, "id") gives "id5".
            return StringBuilder(base!!).append(value).toString()
        }

        @JvmStatic
        fun concat3(first: String?, second: String?, third: String?): String {
            // Null parts print as the text null, so concat3("a", null, "b") gives "anullb".
            return "$first$second$third"
        }
    }

    override fun apply(arg0: Any) : Any? {
        return Cue.fromBundle(arg0 as Bundle)
    }

    override fun accept(throwable: Throwable) {
        // Any kind without its own branch falls through to the EPG clock message.
        when (kind) {
            0 -> {
                AppLogger.getInstance().debug("v", "unable to fetch programData while posting recent for OTT!!")
            }
            2 -> {
                AppLogger.getInstance().error("o0", "Error encountered while fetching sharedRef data: %s",
                    if (throwable != null) throwable.message else ""
                )
            }
            6 -> {
                AppLogger.getInstance().error("B", "Failed to load next batch with error: " + throwable)
            }
            7 -> {
                // Kind 7 logs only MobiErrorException failures and drops any other throwable
                // without a message.
                if (throwable is MobiErrorException) {
                    AppLogger.getInstance().error("EulaActivity", "ERROR: we locally set eula acceptance to true, but when we updated the profile on the server, we encountered an error. response: {}", throwable.getErrorMessage())
                }
            }
            9 -> {
                AppLogger.getInstance().debug("b", "Failed to load series landscape image." + throwable)
            }
            11 -> {
                AppLogger.getInstance().error("c", "Failed to load inline view {}", throwable!!.message)
            }
            else -> {
                AppLogger.getInstance().error("g", "Failed to update EPG Clock with error: " + throwable)
            }
        }
    }

    override fun onErrorDismissed(type: ErrorType?) {
        // Kind 3 only logs the dismissal through LoginController. Every other kind ends the app,
        // through AppLifecycle.onPause when DefaultOptions asks to kill the app on error, or else
        // by shutting down the app controller and broadcasting an app close.
        when (kind) {
            3 -> {
                LoginController.logErrorAlertDismissed(type)
            }
            else -> {
                if (DefaultOptions.getInstance().shouldKillAppOnError()) {
                    val appLifecycle = AppManager.getAppLifecycle()
                    AppLifecycle.onPause(appLifecycle, null, 3)
                } else {
                    AppManager.getAppLifecycle().appController.shutdown()
                    ClientUtils.sendCloseAppBroadcast()
                }
            }
        }
    }

    /**
     * The program is mapped before any check runs, even when catch-up is off. It passes only when
     * a suspension_time equal to the current time or later (equal counts) comes with catch-up
     * enabled and unrestricted content.
     */
    override fun test(program: ProgramData): Boolean {
        val contentData = ContentDataMapper.fromProgram(program)
        return program.is_catchup_enabled
                && program.suspension_time >= TimeUtils.currentTime()
                && !contentData.isRestricted()
    }
}
