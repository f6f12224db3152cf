/*
 * Builds and shows error dialogs whose texts and analytics labels follow from an ErrorType, often
 * derived from a caught exception. ErrorAlertBuilder classifies the cause and merges its alias
 * fields in applyAliases. copyFromBuilder then combines the type's defaults with the builder's
 * overrides to set the final title, message and analytics fields. showError logs the alert and
 * sends at most one analytics ErrorEvent, chosen by category. It can hand an offline network error
 * to NetworkManager instead of showing a dialog; otherwise it ties the error listener to dismissal
 * and passes the alert to the shared manager.
 */
package alert;

import android.app.Activity;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.SwitchingCallback;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.error.ErrorEvent;
import com.symerex.client.connect.core.log.event.payload.ContentInfo;
import com.symerex.client.connect.core.ui.alert.ErrorType;
import com.symerex.client.connect.core.ui.alert.SimpleException;
import com.symerex.client.connect.core.util.NetworkManager;
import com.symerex.client.util.NetworkUtil;
import com.symerex.client.util.StringUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import retrofit2.HttpException;

public final class ErrorAlert extends AlertDialogBase {

    public Throwable cause;
    public ErrorType errorType;
    public ErrorListener errorListener;
    public String analyticsCategory;
    public String analyticsType;
    public String analyticsMessage;
    public boolean fatal2;

    public ErrorAlert(AlertBuilder builder) {
        super(builder);
    }

    /**
     * Only fatal alerts and deep-link errors return true, so AlertQueue replays only these from
     * its pending queue when a subscriber arrives. It polls other error alerts queued before that
     * point and never emits them.
     */
    @Override
    public boolean isDeferrable() {
        return fatal2 || fatal || (errorType == ErrorType.DEEPLINK_ERROR);
    }

    /**
     * Values are applied in layers. The type's defaults come first, then the builder's own titleId
     * or messageId when it is not -1, then non-empty type and category overrides. Last, a
     * non-empty literal title or message clears its id so the text is used. Example: a builder
     * with errorType at ordinal 3 and message "Bad PIN" ends with that ordinal's title id,
     * category error_auth, and messageId -1, so "Bad PIN" is shown.
     */
    @Override
    public void copyFromBuilder(AlertBuilder builder) {
        super.copyFromBuilder(builder);
        // The builder must be an ErrorAlertBuilder, or this cast throws ClassCastException.
        ErrorAlertBuilder errorBuilder = (ErrorAlertBuilder) builder;
        errorListener = errorBuilder.listener;
        errorType = errorBuilder.errorType;
        analyticsMessage = errorBuilder.analyticsMessage;
        cause = errorBuilder.cause;
        fatal2 = errorBuilder.fatal2;
        // Switches on the ordinal, so it depends on the declaration order of ErrorType. Reordering
        // the enum changes which texts are used. Ordinals 0, 1, 6 and any above 9 take the default
        // case. A builder with useErrorTypeDefaults off keeps only its own ids and texts.
        if (errorBuilder.useErrorTypeDefaults) {
        // errorType must be non-null whenever defaults are used, because ordinal() is called on
        // it; the no-argument builder constructor leaves errorType unset.
        switch (errorType.ordinal()) {
            case 2:
                titleId = 2132018284;
                messageId = 2132018283;
                analyticsType = "Generic network error";
                analyticsCategory = "error_network";
                break;
            case 3:
                titleId = 2132017361;
                messageId = 2132017653;
                analyticsType = "Auth error";
                analyticsCategory = "error_auth";
                break;
            case 4:
                titleId = 2132018907;
                messageId = 2132018906;
                analyticsType = "Generic server error";
                analyticsCategory = "error_network";
                break;
            case 5:
                titleId = 2132018907;
                messageId = 2132018272;
                analyticsType = "No data";
                analyticsCategory = "error_network";
                break;
            case 7:
                titleId = 2132017499;
                messageId = 2132017498;
                analyticsType = "Generic data error";
                analyticsCategory = "error_network";
                break;
            // This case sets only the ids. analyticsType and analyticsCategory stay null, so
            // showError logs the alert in its default branch as a System Error with a null type.
            case 8:
                titleId = 2132018068;
                messageId = 2132018067;
                break;
            // No message id is set here, and the category NONE means showError sends no
            // ErrorEvent.
            case 9:
                titleId = 2132017312;
                positiveButtonTextId = 2132018304;
                analyticsCategory = "NONE";
                break;
            default:
                titleId = 2132018908;
                messageId = 2132017871;
                analyticsType = "Generic data error";
                analyticsCategory = "error_network";
                break;
        }
        }
        if (errorBuilder.messageId != -1) {
            messageId = errorBuilder.messageId;
        }
        if (errorBuilder.titleId != -1) {
            titleId = errorBuilder.titleId;
        }
        if (StringUtils.isNotEmpty(errorBuilder.typeOverride)) {
            analyticsType = errorBuilder.typeOverride;
        }
        if (StringUtils.isNotEmpty(errorBuilder.categoryOverride)) {
            analyticsCategory = errorBuilder.categoryOverride;
        }
        if (StringUtils.isNotEmpty(message)) {
            messageId = -1;
        }
        if (StringUtils.isNotEmpty(title)) {
            titleId = -1;
        }
        buttonTextOverride = errorBuilder.buttonTextOverride;
    }

    public void onPrepare() {
        TAG = ErrorAlert.class.getSimpleName();
    }

    public void show(Activity activity) {
        showError(activity, null);
    }

    /**
     * With a null activity, nothing is logged and the offline check is skipped; the alert goes
     * straight to the listener setup and the manager.
     */
    public void showError(Activity activity, ErrorListener listener) {
        if (activity != null) {
            AppLogger.getInstance().warn(TAG, "ErrorAlert, Handled error. " + describe());
            StringBuilder stringBuilder = new StringBuilder(150);
            stringBuilder.append("\n================================================\nError Alert dialog was shown. Here are dialog details:\n")
                    .append(describe())
                    .append("\n\nFollowing is stack trace of moment when Error Alert was created and queued.\n================================================\nnull");
            if (cause != null) {
                StringWriter stringWriter = new StringWriter();
                PrintWriter printWriter = new PrintWriter(stringWriter);
                cause.printStackTrace(printWriter);
                stringBuilder.append("\n================================================\nError Alert was caused by particular exception. Following is stack trace of that exception.\n================================================\n")
                        .append(stringWriter.toString())
                        .append("\n================================================\n");
            }
            AppLogger.getInstance().verbose(TAG, stringBuilder.toString());
            // An analyticsMessage given on the builder takes precedence; otherwise the message
            // shown to the user is logged, taken from its resource id or from the literal text.
            if (StringUtils.isEmpty(analyticsMessage)) {
                analyticsMessage = resolveText(messageId, message);
            }
            ContentInfo contentInfo = AppLogger.getInstance().contentInfo;
            // A null category is switched on as the empty string, so it reaches the default branch
            // instead of throwing. Only error_auth passes the alert's code into the event.
            switch (analyticsCategory == null ? "" : analyticsCategory) {
                case "error_network":
                    AppLogger.getInstance().logEvent(new ErrorEvent(analyticsType, analyticsMessage, "Network Error", contentInfo));
                    AppLogger.getInstance().debug(TAG, "NETWORK ERROR: {}", analyticsMessage);
                    break;
                case "NONE":
                    break;
                case "error_subscription":
                    AppLogger.getInstance().logEvent(new ErrorEvent(analyticsType, analyticsMessage, "System Error", contentInfo));
                    AppLogger.getInstance().debug(TAG, "PURCHASE ERROR: {}", analyticsMessage);
                    break;
                case "error_auth":
                    AppLogger.getInstance().logEvent(new ErrorEvent(analyticsType, analyticsMessage, "Authentication Error", code, contentInfo));
                    AppLogger.getInstance().debug(TAG, "AUTH ERROR: {}", analyticsMessage);
                    break;
                default:
                    AppLogger.getInstance().logEvent(new ErrorEvent(analyticsType, analyticsMessage, "System Error", contentInfo));
                    AppLogger.getInstance().debug(TAG, "GENERIC ERROR: {}", analyticsMessage);
                    break;
            }
            // An offline network error on a device where isFireTV() is false never shows this
            // dialog: dependencies are re-initialised and NetworkManager handles the error. The
            // return also skips the listener setup below.
            if (errorType == ErrorType.NETWORK_ERROR && !AppManager.isFireTV() && NetworkUtil.isOffline(activity)) {
                AppManager.dependencies.initDependencies();
                NetworkManager.handleNetworkError(activity);
                return;
            }
        }
        // A listener set on the builder takes precedence over the one passed in, and the chosen
        // one is kept in errorListener. When it is non-null, it replaces any dismissListener from
        // the builder with a DismissDispatcher for this alert.
        if (errorListener != null) {
            listener = errorListener;
        }
        errorListener = listener;
        if (listener != null) {
            dismissListener = new DismissDispatcher(this, 0);
        }
        super.show(activity);
    }

    /**
     * Runs the base class's button-order checks, then forces autoDismiss off for every error
     * alert, whatever the builder set. The base constructor calls it after copyFromBuilder.
     */
    @Override
    public void validateButtons() {
        super.validateButtons();
        autoDismiss = false;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder("Error Alert: ErrorType='"
                + errorType + "', Title='"
                + title + "', Message='"
                + message + "', Code='"
                + code + "', "
                + "IsCancelable='" + cancelable
                + "', IsFatalError='" + fatal + "', CloseButtonText='"
                + positiveButtonTextId + "', Analytics.Category='"
                + analyticsCategory + "', Analytics.Type='"
                + analyticsType + "', Analytics.Message='");
        return stringBuilder.append(analyticsMessage).append("'").toString();
    }

    /**
     * Unlike toString, which prints raw ids, this method resolves the title, message and button
     * ids to text through resource lookups. showError logs this form.
     */
    public String describe() {
        StringBuilder stringBuilder = new StringBuilder("Error Alert: ErrorType='"
                + errorType + "', Title='"
                + resolveText(titleId, this.title) + "', Message='"
                + resolveText(messageId, this.message) + "',\n"
                + "Code='" + code + "',\n"
                + "IsCancelable='" + cancelable
                + "', IsFatalError='" + fatal + "', CloseButtonText='"
                + resolveText(positiveButtonTextId, "") + "',\n"
                + "Analytics.Category='" + analyticsCategory + "', Analytics.Type='"
                + analyticsType + "', Analytics.Message='");
        return stringBuilder.append(analyticsMessage).append("'").toString();
    }

    public interface ErrorListener {

        void onErrorDismissed(ErrorType errorType);
    }
    public static class ErrorAlertBuilder extends AlertBuilder {

        public ErrorType errorType;
        public boolean fatal2 = false;
        public String analyticsMessage;
        public ErrorListener listener;
        public String typeOverride;
        public String categoryOverride;
        public Throwable cause;
        /** False when the caller fills title, message and buttons itself for the error type. */
        public boolean useErrorTypeDefaults = true;

        /**
         * Classifies the cause. An IOException becomes a network error, Retrofit's HttpException a
         * server error, and a SimpleException keeps its own type; anything else, including null,
         * becomes a generic error. A SimpleException of any type other than network or server also
         * supplies its localized message, which later clears messageId in copyFromBuilder.
         */
        public ErrorAlertBuilder(Throwable cause) {
            this.cause = cause;
            if (this.cause instanceof IOException) {
                this.errorType = ErrorType.NETWORK_ERROR;
            } else if (this.cause instanceof HttpException) {
                this.errorType = ErrorType.SERVER_ERROR;
            } else if (this.cause instanceof SimpleException) {
                SimpleException exception = (SimpleException) this.cause;
                this.errorType = exception.getErrorType();
                if (this.errorType != ErrorType.NETWORK_ERROR && this.errorType != ErrorType.SERVER_ERROR) {
                    this.message = cause.getLocalizedMessage();
                }
            } else {
                this.errorType = ErrorType.GENERIC_ERROR;
            }
        }

        public ErrorAlertBuilder(ErrorType errorType) {
            this.errorType = errorType;
        }

        public ErrorAlertBuilder() {
        }

        public final AlertDialogBase build() {
            return new ErrorAlert(this);
        }

        /** The media alerts' names for titleId, code and cause; -1 / null keep those. */
        public int titleResId = -1;
        public String errorCode;
        public Throwable throwable;
        /**
         * The media alerts' name for the analytics category the alert logs under when shown
         * ("NONE" logs nothing: the caller logged the error itself); an explicit categoryOverride
         * wins.
         */
        public String headerStyle;

        /** The device-registration alerts' name for the same analytics category (headerStyle): "NONE" logs nothing. */
        public String displayMode;

        /**
         * Runs the base class's aliases first, so titleResId overrides a titleRes set through the
         * base class. headerStyle and displayMode fill categoryOverride only while it is empty,
         * and headerStyle is checked first. Example: with headerStyle "A", displayMode "B" and no
         * override, the category becomes "A".
         */
        @Override
        protected void applyAliases() {
            super.applyAliases();
            if (titleResId != -1) {
                titleId = titleResId;
            }
            if (errorCode != null) {
                code = errorCode;
            }
            if (throwable != null) {
                cause = throwable;
            }
            if (headerStyle != null && (categoryOverride == null || categoryOverride.isEmpty())) {
                categoryOverride = headerStyle;
            }
            if (displayMode != null && (categoryOverride == null || categoryOverride.isEmpty())) {
                categoryOverride = displayMode;
            }
        }

        public final void show(Activity activity) {
            showAlertIn(activity);
        }

        /**
         * For an ErrorAlert only the cancelable flag makes a difference, because validateButtons
         * turns autoDismiss off anyway.
         */
        public final void makeNonCancelable() {
            this.cancelable = false;
            this.autoDismiss = false;
        }

    }
}
