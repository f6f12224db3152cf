/*
 * Transition step that shows the full-screen EULA dialog when the machine's activity attribute
 * holds a BaseDetailActivity and the head of the pending-state queue is 0. It stores a new
 * DialogHolder on the EULA state machine, inflates the EULA layout, attaches the accept, show,
 * dismiss and cancel listeners, and shows the dialog unless the activity is destroyed. It then
 * fills the description and link handlers and fires the showToIdle transition. The dismiss and
 * clear actions later read the holder stored here.
 */
package com.symerex.client.connect.mobile;

import android.app.Dialog;
import android.os.Looper;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.alerts.ViewClickHandler;
import app.filter.ClickActionListener;
import app.statemachine.StateMachine;
import app.statemachine.TransitionAction;
import dialogs.ButtonClickListener;
import dialogs.CancelListener;
import dialogs.DialogDismissListener;
import dialogs.DialogHolder;
import dialogs.ShowListener;
import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.util.ImmutableMap;
import alert.DismissHandler;

public final class ShowEulaAction extends TransitionAction {
    public final EulaStateMachine stateMachine;

    public ShowEulaAction(EulaStateMachine stateMachine) {
        this.stateMachine = stateMachine;
    }

    @Override // app.statemachine.TransitionAction
    public final void run() {
        StateMachine stateMachine = this.machine;
        String str = StateMachine.TAG;
        // The activity arrives through the shared attributes map under the key activity, which
        // ClearActivityAction sets to null.
        Object objGet = stateMachine.attributes.get("activity");
        BaseDetailActivity iActivity = null;
        // A stored value that is not a BaseDetailActivity is logged and treated as no activity.
        try {
            // The cast also runs inside the log message, so a value of the wrong type throws
            // before iActivity is assigned, and iActivity stays null.
            AppLogger.getInstance().debug(str, "StateMachine, Get BLACKBOARD_DATA: Key=[{}], Value=[{}]", "activity", objGet == null ? "null" : BaseDetailActivity.class.cast(objGet).toString());
            if (objGet != null) {
                iActivity = BaseDetailActivity.class.cast(objGet);
            }
        } catch (ClassCastException unused) {
            AppLogger.getInstance().debug(str, "StateMachine, Get BLACKBOARD_DATA: Value " + objGet + " is not an instance of class " + BaseDetailActivity.class.toString());
        }
        BaseDetailActivity activity = iActivity;
        if (activity != null) {
            EulaStateMachine eulaStateMachine = this.stateMachine;
            // Only a queue head of exactly 0 goes on; an empty queue or any other head shows
            // nothing and skips the transition.
            if (!eulaStateMachine.pendingStates.isEmpty() && eulaStateMachine.pendingStates.peek().intValue() == 0) {
                DialogHolder dialogHolder = new DialogHolder();
                // The holder is stored before the dialog is built, so the dismiss actions can
                // reach it while the dialog is up.
                eulaStateMachine.eulaDialog = dialogHolder;
                EulaCancelListener eulaCancelListener = new EulaCancelListener();
                EulaAcceptListener eulaAcceptListener = new EulaAcceptListener(activity);
                EulaShowListener eulaShowListener2 = new EulaShowListener();
                DismissHandler dismissHandler = new DismissHandler(eulaStateMachine, 1);
                View viewInflate = LayoutInflater.from(activity).inflate(R.layout.fragment_eula, null);
                // Must run on the main thread; if it does not, IllegalThreadStateException is
                // thrown after the new holder is already stored.
                if (Looper.myLooper() == null || Looper.getMainLooper() == null) {
                    throw new IllegalThreadStateException("Looper is null");
                }
                if (!Looper.myLooper().equals(Looper.getMainLooper())) {
                    throw new IllegalThreadStateException("Show method should be called from main thread");
                }
                if (!dialogHolder.shown) {
                    dialogHolder.dialog = new Dialog(activity, R.style.libs_ui_FullScreenDialogStyle);
                    ButtonClickListener buttonClickListener = new ButtonClickListener(dialogHolder, eulaAcceptListener);
                    viewInflate.findViewById(R.id.ok_button).setOnClickListener(buttonClickListener);
                    dialogHolder.dialog.setOnShowListener(new ShowListener(dialogHolder, eulaShowListener2));
                    dialogHolder.dialog.setOnDismissListener(new DialogDismissListener(dialogHolder, dismissHandler));
                    dialogHolder.dialog.setOnCancelListener(new CancelListener(eulaCancelListener));
                    dialogHolder.dialog.setContentView(viewInflate);
                    // A destroyed activity cannot host a window, so the dialog is not shown and
                    // shown is set to false; the text setup and transition below still run.
                    if (!activity.isDestroyed()) {
                        dialogHolder.dialog.show();
                    } else {
                        dialogHolder.shown = false;
                    }
                }
                // The same inflated view is filled after setContentView, so the changes show in
                // the dialog. The description string is formatted with a map pairing {PRODUCT}
                // with the localized product string, and the result is parsed as HTML.
                if (viewInflate != null) {
                    ((TextView) viewInflate.findViewById(R.id.description_text_view)).setText(Html.fromHtml(AppManager.dependencies.getLocalizedStrings().formatWithReplacements(R.string.obe_eula_description_mbtv, ImmutableMap.of(AppManager.dependencies.getLocalizedStrings().resolveString(R.string.misc_product_ttv), "{PRODUCT}"))));
                    ((TextView) viewInflate.findViewById(R.id.view_eula_text_view)).setOnClickListener(new ViewClickHandler(activity, 8));
                    ((TextView) viewInflate.findViewById(R.id.view_privacy_policy_text_view)).setOnClickListener(new ClickActionListener(activity, 7));
                }
                ((StateMachine) eulaStateMachine.stateMachine).transition("showToIdle");
            }
        }
    }
}
