/*
 * Builds and shows a help alert that lists the app version, OS release, device id and an optional
 * error code, laid out according to build type and device. showErrorAlert calls buildErrorDetails,
 * which calls getOperatorInfo, then wraps the text in one of three SimpleAlert builders and shows
 * it as a DismissibleAlert. The alert is kept in loginHelpAlert so that ForgotPasswordSpan can
 * dismiss it when its link is tapped. Because that property is lateinit, showErrorAlert must run
 * before any span click reads it.
 */
package alert

import android.os.Build
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.login.LoginActions
import com.symerex.client.connect.core.util.ClientUtils
import app.disk.LocalizedStrings
import com.symerex.client.util.DefaultOptions
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils

class ErrorAlertPresenter {
    /**
     * Resolved once, when the presenter is constructed.
     */
    val dictionary: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()
    lateinit var loginHelpAlert: DismissibleAlert

    fun getOperatorInfo(): String {
        val appPreferences = AppManager.dependencies.getAppPreferences()
        var operatorInfo: String
        // On a non-Chameleon build, operator text appears only when a boolean resource is true. On
        // a Chameleon build, it appears only after operator setup is recorded as completed in
        // preferences. Otherwise the text is empty, and the !! throws if the string resolves to
        // null.
        if (!DefaultOptions.defaults.isChameleonBuild && AppManager.getAppContext()!!.getResources().getBoolean(2131034134)) {
            operatorInfo = dictionary.resolveString(2132017855)!!
        } else if (DefaultOptions.defaults.isChameleonBuild && appPreferences.preferences.getBoolean("chameleon_operator_setup_completed", false)) {
            operatorInfo = dictionary.resolveString(2132017855)!!
        } else {
            operatorInfo = ""
        }
        return operatorInfo
    }

    /**
     * Appends in a fixed order: optional operator info, a line shown when multi-VID is enabled and
     * a login has happened, a blank line, a heading, then app version, OS release and device id,
     * each as "label : value".
     */
    fun buildErrorDetails(errorCode: String): String {
        val builder = StringBuilder()
        val appInfo = getOperatorInfo()
        if (StringUtils.isNotEmpty(appInfo)) {
            builder.append(appInfo).append("\n")
        }

        // All three conditions must hold, so flags that are not yet loaded suppress the line even
        // when enableMultiVid is set.
        if (FeatureFlags.flagsLoaded && FeatureFlags.enableMultiVid && AppManager.dependencies.getAppPreferences().hasLoginHappened()) {
            builder.append(dictionary.resolveString(2132017422)).append("\n")
        }

        builder.append("\n")
        builder.append(dictionary.resolveString(2132017565))
            .append(" : \n")
            .append(dictionary.resolveString(2132017337))
            .append(" : ")
            .append(ClientUtils.getAppVersionName(AppManager.getAppContext()!!))
            .append("\n")
            .append(dictionary.resolveString(2132018318))
            .append(" : ")
            .append(Build.VERSION.RELEASE)
            .append("\n")
            .append(dictionary.resolveString(2132017562))
            .append(" : ")
            .append(DeviceUtils.getDeviceId(AppManager.getAppContext()!!))
        if (StringUtils.isNotEmpty(errorCode)) {
            builder.append("\n")
            // Parentheses are stripped, so "(E42)" is shown as "E42". An empty code adds no line
            // at all.
            val errorCodeClean = errorCode.replace("(", "").replace(")", "")
            builder.append(dictionary.resolveString(2132017645)).append(" : ")
                .append(errorCodeClean)
        }

        if (StringUtils.isNotEmpty("")) {
            builder.append("\n")
            builder.append(dictionary.resolveString(2132017626)).append(" : ")
        }

        return builder.toString()
    }

    /**
     * Chameleon builds append device name and model and are the only ones wired to
     * onDismissAction. When AppManager.isFireTV() is true, the plain details are shown as a
     * cancelable alert. Every other case puts the details in a TextView that may carry a clickable
     * link.
     */
    fun showErrorAlert(loginActions: LoginActions?, errorCode: String, onDismissAction: Runnable?) {
        val helpAlert: DismissibleAlert
        if (DefaultOptions.defaults.isChameleonBuild) {
            val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
            val devNameBuilder = StringBuilder()
            devNameBuilder.append(buildErrorDetails(errorCode))
            devNameBuilder.append("\n")
                .append(dictionary.resolveString(2132017561))
                .append(" : ")
                .append(DeviceUtils.getDeviceName(AppManager.getAppContext()!!))
                .append("\n")
                .append(dictionary.resolveString(2132017572))
                .append(" : ")
                .append(Build.MODEL)
            val alertMessage = devNameBuilder.toString()
            builder.title = dictionary.resolveString(2132017564)
            builder.message = alertMessage
            builder.positiveButtonTextId = 2132017440
            // Only this branch runs onDismissAction, when the alert is dismissed.
            builder.dismissListener = DismissDispatcher(onDismissAction, 1)
            helpAlert = DismissibleAlert(builder)
        } else if (AppManager.isFireTV()) {
            val builder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
            builder.title = dictionary.resolveString(2132017564)
            builder.message = buildErrorDetails(errorCode)
            builder.positiveButtonTextId = 2132017440
            builder.cancelable = true
            helpAlert = DismissibleAlert(builder)
        } else {
            val tvAlertBuilder: AlertBuilder = SimpleAlert.SimpleAlertBuilder()
            tvAlertBuilder.title = dictionary.resolveString(2132017564)

            // The TextView uses the application context and is padded 40 pixels on the left.
            val textView = TextView(AppManager.getAppContext()!!);
            textView.setPadding(40, 0, 0, 0);
            val errorDetails = this.buildErrorDetails(errorCode)
            // The same boolean resource checked in getOperatorInfo decides whether a link is
            // attached.
            val showLink = AppManager.getAppContext()!!.getResources().getBoolean(2131034134)
            if (showLink) {
                val forgotPasswordText = dictionary.resolveString(2132017857)!!
                val linkStartIndex: Int
                val linkEndIndex: Int
                // If the resolved forgot-password text appears in the details, exactly that range
                // becomes the link. Otherwise the link covers the operator text at the start, so
                // 12 characters of operator text give the range 0 to 12.
                if (errorDetails.contains(forgotPasswordText, false)) {
                    linkStartIndex = errorDetails.indexOf(forgotPasswordText)
                    linkEndIndex = forgotPasswordText.length + linkStartIndex
                } else {
                    val operatorInfo = getOperatorInfo()
                    if (StringUtils.isNotEmpty(operatorInfo)) {
                        linkEndIndex = operatorInfo.length
                    } else {
                        linkEndIndex = 0
                    }
                    linkStartIndex = 0
                }

                val spannableString = SpannableString(errorDetails)
                val span = ForgotPasswordSpan(this, loginActions)
                // With no operator text the end index stays 0, so no span is set and the text
                // stays plain.
                if (linkStartIndex >= 0 && linkEndIndex > 0) {
                    spannableString.setSpan(span, linkStartIndex, linkEndIndex, 0)
                }
                textView.setText(spannableString);
                // LinkMovementMethod is what lets the ClickableSpan receive taps.
                textView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                textView.setText(errorDetails);
            }

            tvAlertBuilder.textView = textView;
            tvAlertBuilder.positiveButtonTextId = 2132017440;
            tvAlertBuilder.cancelable = true;
            helpAlert = DismissibleAlert(tvAlertBuilder);
        }

        // Stored before show, so ForgotPasswordSpan can reach this dialog.
        loginHelpAlert = helpAlert
        helpAlert.show(null)
    }

    /**
     * As an inner class, each alert holds a reference to the presenter that created it.
     */
    inner class DismissibleAlert(builder: AlertBuilder) : AlertDialogBase(builder) {
        public override fun isDeferrable(): Boolean {
            return true
        }
    }
}
