/*
 * Holds one alert's settings, copied from an AlertBuilder, and checks its button layout before the
 * alert is shown. The constructor copies the builder, runs the onPrepare hook and then runs
 * validateButtons, in that order, and subclasses such as ErrorAlert override each of these steps.
 * Showing passes the alert to the one static AlertDialogManager that every alert shares.
 * Subclasses supply isDeferrable from EventQueue.Deferrable, which AlertQueue uses to decide
 * whether to replay an alert queued before it had a subscriber.
 */
package alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import app.events.dispatch.EventQueue;

import com.symerex.client.connect.core.AppManager;

public abstract class AlertDialogBase
        implements
            EventQueue.Deferrable {

    /**
     * This field is static, so all alerts share one tag. Each subclass's onPrepare overwrites it,
     * so the class constructed last sets the tag that every alert logs under.
     */
    public static String TAG = "a";
    public static final AlertDialogManager manager = new AlertDialogManager();

    public String title;
    public String message;
    public String code;
    public int titleId;
    public int messageId;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public int positiveButtonTextId;
    public int positiveButtonTextIdOverride;
    public int neutralButtonTextId;
    public int negativeButtonTextId;
    public boolean cancelable;
    public boolean fatal;
    public String messageOverride;
    public boolean dismissed;
    public boolean tagged;
    public boolean autoDismiss;
    public TextView textView;
    public boolean verticalButtons;
    public ButtonListener buttonListener;
    public ResultListener resultListener;
    public AlertDialogBase.ActionListener actionListener;
    public boolean showing;
    public int buttonTextOverride;
    public boolean hasListener;
    public boolean focusable;
    public MobiAlertDialog dialog;

    public AlertDialogBase() {
    }

    /**
     * copyFromBuilder has to run first because onPrepare and validateButtons read the copied
     * fields. These calls run inside the superclass constructor, so a subclass field with an
     * initializer would be reset after the subclass's copyFromBuilder override had filled it.
     */
    public AlertDialogBase(AlertBuilder alertBuilder) {
        copyFromBuilder(alertBuilder);
        onPrepare();
        validateButtons();
    }

    public static void clearCurrent() {
        AlertState.dialogShowing = false;
        AlertState.currentDialog = null;
    }

    /**
     * An id of -1 means no resource was set, so the literal fallback is returned; any other id is
     * looked up as a string through the object that getDeviceName() returns. Example:
     * resolveText(-1, "Oops") gives "Oops".
     */
    public static String resolveText(int id, String fallback) {
        if (id != -1) {
            return AppManager.dependencies.getDeviceName().getString(id);
        }
        return fallback;
    }

    /**
     * Copies plain values only. The builder's alias fields, such as titleRes and
     * positiveButtonRes, reach these fields only through applyAliases, which showAlert and
     * showAlertIn call before build.
     */
    public void copyFromBuilder(AlertBuilder alertBuilder) {
        this.title = alertBuilder.title;
        this.titleId = alertBuilder.titleId;
        this.message = alertBuilder.message;
        this.messageId = alertBuilder.messageId;
        this.code = alertBuilder.code;
        this.textView = alertBuilder.textView;
        this.positiveButtonTextIdOverride = alertBuilder.positiveButtonTextIdOverride;
        this.positiveButtonTextId = alertBuilder.positiveButtonTextId;
        this.neutralButtonTextId = alertBuilder.neutralButtonTextId;
        this.negativeButtonTextId = alertBuilder.negativeButtonTextId;
        this.cancelable = alertBuilder.cancelable;
        this.fatal = alertBuilder.fatal;
        this.dismissed = alertBuilder.dismissed;
        this.tagged = alertBuilder.tagged;
        this.autoDismiss = alertBuilder.autoDismiss;
        this.showing = alertBuilder.showing;
        this.hasListener = alertBuilder.hasListener;
        this.focusable = alertBuilder.focusable;
        this.verticalButtons = alertBuilder.verticalButtons;
        this.buttonListener = alertBuilder.buttonListener;
        this.resultListener = alertBuilder.resultListener;
        this.cancelListener = alertBuilder.cancelListener;
        this.dismissListener = alertBuilder.dismissListener;
        this.actionListener = alertBuilder.actionListener;
        this.buttonTextOverride = alertBuilder.buttonTextOverride;
        this.messageOverride = alertBuilder.messageOverride;
    }

    public void onPrepare() {
    }

    public void show(Activity activity) {
        manager.showAlert(this, activity);
    }

    /**
     * Buttons must be filled in the order positive, negative, neutral: a negative button needs a
     * positive one, and a neutral button needs a negative one. Example: positive=ok, neutral=-1,
     * negative=-1 passes, while positive=ok, neutral=n, negative=-1 throws because the neutral
     * button has no negative.
     */
    public void validateButtons() {
        boolean hasPositive = this.positiveButtonTextId != -1;
        boolean hasNegative = this.negativeButtonTextId != -1;
        if (hasNegative && !hasPositive) {
            throw new IllegalStateException("Negative button set, but positive button is null!");
        }
        if (this.neutralButtonTextId != -1 && !hasNegative) {
            throw new IllegalStateException("Neutral button set, but negative button is null!");
        }
    }

    public String toString() {
        return "Alert {title='" + this.title + "', titleId=" + this.titleId + ", message='" + this.message + "', messageId=" + this.messageId + ", code=" + this.code + ", positiveButtonTextId=" + this.positiveButtonTextId + ", neutralButtonTextId=" + this.neutralButtonTextId + ", negativeButtonTextId=" + this.negativeButtonTextId + "}";
    }

    public interface ActionListener {

        void onAction();
    }
    public interface ButtonListener {

        void onButtonClick(int which);
    }
    public interface ResultListener {

        void onResult(MobiAlertDialog dialog);
    }
    /**
     * The listener that AlertBuilder.applyAliases builds from positiveAction reads this dialog
     * field when a button is clicked, not when the listener is created.
     */
    public abstract static class DialogHolder
            implements
                ButtonListener {

        public DialogInterface dialog;
    }
}
