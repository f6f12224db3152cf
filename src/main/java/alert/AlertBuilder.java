package alert;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import com.symerex.client.util.StringUtils;

/**
 * By default only the positive button is set and every other id is -1. cancelable, autoDismiss and
 * showing default to true.
 */
public abstract class AlertBuilder {

    public String title;
    public String message;
    public String code;
    public int titleId = -1;
    public int messageId = -1;
    public int positiveButtonTextIdOverride = -1;
    public int positiveButtonTextId = 2132018304;
    public int neutralButtonTextId = -1;
    public int negativeButtonTextId = -1;
    public boolean cancelable = true;
    public boolean fatal = false;
    public boolean dismissed = false;
    public boolean autoDismiss = true;
    public boolean showing = true;
    public boolean hasListener = false;
    public boolean focusable = false;
    public boolean verticalButtons = false;
    public boolean tagged = false;
    public AlertDialogBase.ButtonListener buttonListener;
    public AlertDialogBase.ResultListener resultListener;
    public DialogInterface.OnCancelListener cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public AlertDialogBase.ActionListener actionListener;
    public int buttonTextOverride;
    public String messageOverride;
    public TextView textView;
    /** The positive button's text as a resource id, the media alerts' name for positiveButtonTextId; -1 keeps that one. */
    public int positiveButtonResId = -1;

    /** Puts the values set under the media alerts' names into the fields the dialog reads. */
    protected void applyAliases() {
        if (positiveButtonResId != -1) {
            positiveButtonTextId = positiveButtonResId;
        }
        if (titleRes != -1) {
            titleId = titleRes;
        }
        if (messageRes != -1) {
            messageId = messageRes;
        }
        if (positiveButtonRes != -1) {
            positiveButtonTextId = positiveButtonRes;
        }
        if (positiveButtonId != -1) {
            positiveButtonTextId = positiveButtonId;
        }
        if (positiveListener != null) {
            buttonListener = positiveListener;
        }
        if (positiveAction != null && buttonListener == null) {
            final DialogInterface.OnClickListener action = positiveAction;
            buttonListener = new AlertDialogBase.DialogHolder() {
                @Override
                public void onButtonClick(int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        action.onClick(dialog, which);
                    }
                }
            };
        }
    }

    public final void showAlert() {
        applyAliases();
        AlertDialogBase alertDialog = build();
        // A null activity is passed to show.
        alertDialog.show(null);
    }

    public final void showAlertIn(Activity parent) {
        applyAliases();
        AlertDialogBase alertDialog = build();
        alertDialog.show(parent);
    }

    public abstract AlertDialogBase build();

    public final AlertBuilder setCode(String code) {
        // A code rejected by isNotEmpty is ignored, so the previous code is kept.
        if (StringUtils.isNotEmpty(code)) {
            this.code = code;
        }
        return this;
    }

    // Chained forms the alert callers use: SimpleAlertBuilder().setTitle(t).setMessage(m)...showAlert().

    public final AlertBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    public final AlertBuilder setTitle(int titleId) {
        this.titleId = titleId;
        return this;
    }

    public final AlertBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public final AlertBuilder setTagged(boolean tagged) {
        this.tagged = tagged;
        return this;
    }

    public final AlertBuilder setPositiveButtonText(int textId) {
        this.positiveButtonTextId = textId;
        return this;
    }

    public final AlertBuilder setNegativeButtonText(int textId) {
        this.negativeButtonTextId = textId;
        return this;
    }

    public final AlertBuilder setButtonListener(AlertDialogBase.ButtonListener listener) {
        this.buttonListener = listener;
        return this;
    }

    public final AlertBuilder setDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public final AlertBuilder setCancelListener(DialogInterface.OnCancelListener listener) {
        this.cancelListener = listener;
        return this;
    }

    /** The alert's name in the analytics events (ViewedAlertEvent) instead of its message. */
    public final AlertBuilder setMessageOverride(String alertName) {
        this.messageOverride = alertName;
        return this;
    }

    /**
     * The button listener under the name the screens set it by (positiveListener): it hears every
     * button, and the listeners check for the positive one themselves.
     */
    public final AlertDialogBase.ButtonListener getPositiveListener() {
        return buttonListener;
    }

    public final void setPositiveListener(AlertDialogBase.ButtonListener listener) {
        this.buttonListener = listener;
    }

    /** The title, message and positive button as resource ids, the deep-link alerts' names for titleId, messageId and positiveButtonTextId; -1 keeps those. */
    public int titleRes = -1;
    public int messageRes = -1;
    public int positiveButtonRes = -1;

    /** Told when the positive button is pressed (with the dialog), unless a button listener is set; null for none. */
    public DialogInterface.OnClickListener positiveAction;

    /** Shows the alert on the activity (the same as {@link #showAlertIn}); ErrorAlertBuilder has its own. */
    public void show(Activity activity) {
        showAlertIn(activity);
    }

    /** The positive button's text as a resource id, the channel row's name for positiveButtonTextId; -1 keeps that one. */
    public int positiveButtonId = -1;

    /** The button listener under the channel row's name (app.playback5.ChannelItemPresenter); null keeps buttonListener. */
    public AlertDialogBase.ButtonListener positiveListener;

    /** Shows the alert with no parent activity given (the same as {@link #showAlert}). */
    public void show() {
        showAlert();
    }
}
