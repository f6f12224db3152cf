/*
 * Decides whether deeplink strings parse into a FlowAction this client can handle. isValidDeeplink
 * checks the action and each target against the known enums. It hands links whose primary target
 * is PCD to isValidPcdDeeplink, which needs the PCD screen API and a config query parameter that
 * ClientConfig contains. Failures, including parse exceptions, are logged and returned as false
 * rather than thrown.
 */
package app.deeplink

import android.net.Uri
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.flow.FlowAction
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.RequestParamUtils
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils

/**
 * Validates whether a deeplink URI is supported by this client.
 */
class DeeplinkValidator(val clientConfig: ClientConfig) {

    companion object {
        @JvmStatic
        fun isPcdUri(pcdKey: String?): Boolean {
            return try {
                val flowAction = FlowAction(Uri.parse(pcdKey))
                StringUtils.isNotEmpty(flowAction.primaryTarget())
                    && FlowAction.TARGET.PCD == FlowAction.TARGET.fromValue(flowAction.primaryTarget())
            } catch (e: Exception) {
                AppLogger.instance().logError(
                    "DeeplinkValidator",
                    CoreHandler.concat3(pcdKey, " is invalid due to ", e.message)
                )
                false
            }
        }
    }

    fun isValidDeeplink(deeplink: String?, fallbackDeeplink: String?): Boolean {
        try {
            // Null, empty or whitespace-only links are rejected before any parsing.
            if (deeplink.isNullOrBlank()) return false

            val action = FlowAction(Uri.parse(deeplink))

            // PCD links are judged by the config rules in isValidPcdDeeplink, and the fallback is
            // passed along for the case where the PCD screen API is off.
            if (StringUtils.isNotEmpty(action.primaryTarget()) &&
                FlowAction.TARGET.PCD == FlowAction.TARGET.fromValue(action.primaryTarget())) {
                return isValidPcdDeeplink(deeplink, fallbackDeeplink)
            }

            val actionString = action.action
            // The action string is matched against each ACTION constant, ignoring case; the first
            // match decides the result and later constants are not checked.
            for (a in FlowAction.ACTION.values()) {
                if (a.action.equals(actionString, ignoreCase = true)) {
                    // Kotlin's null-tolerant equals lets a constant with a null action match only
                    // a null action string, and such a link is rejected.
                    if (a.action == null) return false
                    for (targetString in action.targets) {
                        // Any target whose mapped TARGET has a null target value rejects the whole
                        // link.
                        if (FlowAction.TARGET.fromValue(targetString).target == null) return false
                    }
                    return true
                }
            }
            // An unknown action is thrown so that the catch below logs the reason; the method then
            // returns false.
            throw IllegalArgumentException("No Action found for value $actionString")

        } catch (e: Exception) {
            AppLogger.instance().logError(
                "DeeplinkValidator",
                CoreHandler.concat3(deeplink, " is invalid due to ", e.message)
            )
        }
        return false
    }

    fun isValidPcdDeeplink(pcdKey: String?, deeplink: String?): Boolean {
        return try {
            if (ClientUtils.isPcdScreenApiEnabled()) {
                val flowAction = FlowAction(Uri.parse(pcdKey))
                if (FlowAction.TARGET.fromValue(flowAction.primaryTarget()) != FlowAction.TARGET.PCD) {
                    false
                } else {
                    // The config query parameter names the PCD screen configuration; a missing or
                    // empty value gives false, otherwise ClientConfig must contain it.
                    val value = RequestParamUtils.parse(flowAction.uri).params["config"] as String?
                    if (StringUtils.isNotEmpty(value)) {
                        value != null && clientConfig.containsConfig(value)
                    } else {
                        false
                    }
                }
            } else {
                // With the API off, the second argument is validated as an ordinary link. If that
                // link is PCD too, the chain runs isValidPcdDeeplink(fallback, "") and then
                // isValidDeeplink("", ""), which returns false, so the recursion ends.
                isValidDeeplink(deeplink, "")
            }
        } catch (e: Exception) {
            AppLogger.instance().logError(
                "DeeplinkValidator",
                CoreHandler.concat3(pcdKey, " is invalid due to ", e.message)
            )
            false
        }
    }
}
