package app.error

import alert.AlertDialogBase
import alert.ErrorAlert
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.R

/**
 * An error dialog with an optional retry: it is shown as an [ErrorAlert] through the app's alert
 * queue. The texts come from the error type unless a title or message (id or literal) is given.
 * With a retry action the positive button reads "Retry" and runs it, a negative button cancels.
 */
class ErrorDialog(
    private val throwable: Throwable?,
    private val retryAction: Any?,
    private val dismissAction: Any?,
    private val context: Context?
) {

    fun show() {
        val builder = Builder(throwable)
        builder.setRetryAction(retryAction)
        builder.dismissAction = dismissAction
        builder.show(context)
    }

    /** Told whether the user chose to retry or to cancel. */
    interface ErrorDialogCallback {
        fun onRetry()

        fun onCancel()
    }

    class Builder private constructor(
        @JvmField var throwable: Throwable?,
        @JvmField var errorType: ErrorType?,
        /** Describes the failure for the log and analytics; not shown. */
        @JvmField var description: String?
    ) {
        constructor() : this(null, null, null)
        constructor(description: String?) : this(null, null, description)
        constructor(throwable: Throwable?) : this(throwable, null, throwable?.toString())
        constructor(errorType: ErrorType) : this(null, errorType, errorType.name)

        @JvmField var title: String? = null
        @JvmField var titleId = -1
        @JvmField var titleResId = -1
        @JvmField var message: String? = null
        @JvmField var messageId = -1
        @JvmField var code: String? = null
        @JvmField var errorCode: String? = null
        @JvmField var iconResId = -1
        @JvmField var cancelable = true
        @JvmField var fatal = false
        @JvmField var dismissListener: DialogInterface.OnDismissListener? = null

        var titleRes: Int
            get() = titleResId
            set(value) { titleResId = value }
        var messageResId: Int
            get() = messageId
            set(value) { messageId = value }
        var buttonRes = -1
        var buttonTextResId: Int
            get() = buttonRes
            set(value) { buttonRes = value }
        var positiveButton: Int
            get() = buttonRes
            set(value) { buttonRes = value }

        /** A modal dialog can't be cancelled by back or a touch outside. */
        var modal = false
        /** A persistent dialog stays queued for the next screen if it can't be shown now. */
        var persistent = false
        var loggingMode: String? = null
        var exception: Throwable?
            get() = throwable
            set(value) { throwable = value }
        var verticalButtons = false

        @set:JvmSynthetic

        // Java sets it through the fluent setCallback below (same JVM name, other return type).
        @set:JvmName("assignCallback")
        var callback: ErrorDialogCallback? = null
        var primaryAction: Any? = null
        var secondaryAction: Any? = null
        var dismissAction: Any? = null
        /** What runs when the dialog closes (the same as [dismissAction]). */
        var actionListener: Any?
            get() = dismissAction
            set(value) { dismissAction = value }
        /** Its setter is hidden from Java, where it would clash with [setAction] (MediaErrorUtils, FilteredLiveFragment). */
        @set:JvmSynthetic

        @set:JvmName("putAction")
        var action: Any?
            get() = dismissAction
            set(value) { dismissAction = value }
        var dismissHandler: DialogInterface.OnDismissListener?
            get() = dismissListener
            set(value) { dismissListener = value }

        private var context: Context? = null
        private var shown = false

        fun setCode(code: String?): Builder = apply { if (!code.isNullOrEmpty()) this.code = code }
        fun setErrorCode(code: String?) = setCode(code)
        fun setDiagnostic(code: String?) = setCode(code)
        fun setDiagnosticCode(code: String?) = setCode(code)
        fun setTag(code: String?) = setCode(code)
        fun setDetails(code: String?) = setCode(code)
        fun setMessage(text: String?): Builder = apply { message = text }

        fun setCallback(callback: ErrorDialogCallback?): Builder = apply { this.callback = callback }
        /** A callback gets onRetry and onCancel; any other listener runs on retry. */
        fun setListener(listener: Any?): Builder = apply {
            if (listener is ErrorDialogCallback) callback = listener else primaryAction = listener
        }
        fun setRetryAction(retry: Any?): Builder = setListener(retry)
        fun setRetryListener(retry: Any?) = setListener(retry)
        fun setRetry(retry: Any?) = setListener(retry)
        fun setButtonListener(retry: Any?) = setListener(retry)
        fun setAction(action: Any?): Builder = apply { dismissAction = action }
        fun setOnDismiss(action: Any?) = setAction(action)
        fun setOnCloseAction(action: () -> Unit) = setAction(action)

        fun setContext(context: Context?): Builder = apply { this.context = context }
        fun setActivity(activity: Activity?) = setContext(activity)
        fun setFatal(): Builder = apply { fatal = true }
        fun setCancelable(): Builder = apply { cancelable = true }
        fun setVerticalButtons(): Builder = apply { verticalButtons = true }

        /** The dialog closes only through its buttons. */
        fun prepare(): Builder = apply {
            cancelable = false
            modal = true
        }
        fun applyDefaults() = prepare()
        fun markError() = prepare()

        fun show(context: Context?) {
            if (context != null) this.context = context
            show()
        }

        fun show(retry: Any?) {
            setRetryAction(retry)
            show()
        }

        fun showAlert() = show()

        /** Shows the dialog once; later calls do nothing. */
        fun commit() = show()

        fun show() {
            if (shown) return
            shown = true
            toAlert().showAlertIn(context as? Activity)
        }

        private val hasRetry get() = callback != null || primaryAction != null

        /** The alert that shows this dialog, with its buttons wired to the actions. */
        fun toAlert(): ErrorAlert.ErrorAlertBuilder {
            val cause = throwable
            val alert = when {
                cause != null -> ErrorAlert.ErrorAlertBuilder(cause)
                errorType != null -> ErrorAlert.ErrorAlertBuilder(errorType)
                else -> ErrorAlert.ErrorAlertBuilder(ErrorType.GENERIC_ERROR)
            }
            if (title != null) alert.title = title
            if (message != null) alert.message = message
            alert.titleId = if (titleId != -1) titleId else titleResId
            alert.messageId = messageId
            alert.setCode(errorCode ?: code)
            alert.analyticsMessage = description
            if (loggingMode != null) alert.categoryOverride = loggingMode
            alert.cancelable = cancelable && !modal
            alert.fatal = fatal
            alert.fatal2 = persistent
            alert.verticalButtons = verticalButtons
            if (hasRetry) {
                alert.positiveButtonTextId = if (buttonRes != -1) buttonRes else R.string.error_dialog_retry
                alert.negativeButtonTextId = android.R.string.cancel
            } else if (buttonRes != -1) {
                alert.positiveButtonTextId = buttonRes
            }
            if (secondaryAction != null && alert.negativeButtonTextId == -1) {
                alert.negativeButtonTextId = android.R.string.cancel
            }
            alert.buttonListener = AlertDialogBase.ButtonListener { which -> onButton(which) }
            alert.cancelListener = DialogInterface.OnCancelListener { callback?.onCancel() }
            alert.dismissListener = DialogInterface.OnDismissListener { dialog ->
                dismissListener?.onDismiss(dialog)
                runAction(dismissAction)
            }
            return alert
        }

        /** -1 is the positive button, -2 the negative one. */
        fun onButton(which: Int) {
            if (which == DialogInterface.BUTTON_POSITIVE) {
                callback?.onRetry()
                runAction(primaryAction)
            } else {
                callback?.onCancel()
                runAction(secondaryAction)
            }
        }
    }

    companion object {
        /** Runs an action of any of the kinds the callers hand over. */
        @JvmStatic
        fun runAction(action: Any?) {
            when (action) {
                null -> {}
                is Runnable -> action.run()
                is io.reactivex.rxjava3.functions.Action -> action.run()
                is AlertDialogBase.ActionListener -> action.onAction()
                is DialogInterface.OnDismissListener -> action.onDismiss(null)
                is Function0<*> -> action.invoke()
                else -> throw IllegalArgumentException("Not an action: " + action.javaClass.name)
            }
        }
    }
}
