/*
 * Gates playback on the vending refresh state. checkAvailable passes at once when background
 * vending is off or the state is already UPDATED. checkAndResolve waits for an update instead. On
 * subscription it posts work to the main thread, which rechecks the state and, if not updated,
 * shows a full-screen dialog and listens for a local broadcast of the subscription-changed action.
 * The nested receiver and cancel listener share the emitter and the receiver. The broadcast
 * dismisses the dialog, emits true and unregisters. Cancelling unregisters and errors the stream.
 * activity must be set before subscribing.
 */
package app.drm;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import app.ui.util.TrackedDialog;

import com.symerex.client.connect.core.featureflags.FeatureFlags;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.vending.VendingManager;
import com.symerex.client.vending.VendingState;


import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public final class VendingCheck implements PlaybackCheck {

    @Override
    public Observable<Boolean> checkAvailable() {
        AppLogger.getInstance().verbose("PLAYBACKSEQUENCE", "Vending update check");
        // the flag is read through its property delegate
        // Passes when the update flag is off or the state is already UPDATED. Otherwise
        // checkAndResolve shows the update dialog.
        return Observable.just(!FeatureFlags.INSTANCE.getEnableBackgroundVending() || VendingManager.getInstance().vendingState.refreshState == VendingState.RefreshState.UPDATED);
    }

    @Override
    public Observable<Boolean> checkAndResolve() {
        // Nothing runs until subscription; each subscription shows its own dialog.
        return Observable.create(new Subscribe(this));
    }

    @Override
    public boolean isBlocking() {
        return true;
    }

    @Override
    public int getType() {
        return 13;
    }

    /**
     * Used as the dialog's context and as the source of the application context. It is read when
     * the posted task runs.
     */
    public Activity activity;

    public static final class VendingUpdateDialog extends TrackedDialog {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(2131624447);
            // -1 is MATCH_PARENT, so the dialog fills the window in both directions.
            getWindow().setLayout(-1, -1);
        }

        @Override
        public void onStart() {
            super.onStart();
            AppLogger.getInstance().info("VendingManager", "Displaying Vending Update Dialog.");
        }

        public VendingUpdateDialog(Context context, int theme) {
            super(context, theme);
        }
    }

    public final class Subscribe implements ObservableOnSubscribe<Boolean> {

        /**
         * The dialog must be built and shown on the UI thread, so the work is posted to the main
         * looper and subscribe returns at once.
         */
        public void subscribe(ObservableEmitter<Boolean> emitter) {
            (new Handler(Looper.getMainLooper())).post(new ShowUpdateDialog(this, emitter));
        }

        public Subscribe(VendingCheck owner) {
            this.owner = owner;
        }

        public final VendingCheck owner;

        public final class ShowUpdateDialog implements Runnable {
            public void run() {
                // Rechecks the state, since it may have turned UPDATED after checkAvailable ran;
                // in that case no dialog is shown.
                if (VendingManager.getInstance().vendingState.refreshState == VendingState.RefreshState.UPDATED) {
                    emitter.onNext(true);
                    emitter.onComplete();
                    return;
                }
                final VendingUpdateDialog updateDialog = new VendingUpdateDialog(owner.activity, 2132082703);
                // LocalBroadcastManager.getInstance gives one app-wide instance, so the context
                // passed to onReceive unregisters from the same registry.
                final Context applicationContext = owner.activity.getApplicationContext();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED");
                UpdateReceiver receiver = new UpdateReceiver(this, updateDialog);

                // Registered before show, so a broadcast sent while the dialog appears is still
                // caught.
                LocalBroadcastManager.getInstance(applicationContext).registerReceiver(receiver, intentFilter);
                updateDialog.setOnCancelListener(new DialogCancelListener(this, applicationContext, receiver));
                updateDialog.show();
            }

            public final ObservableEmitter<Boolean> emitter;

            public final Subscribe subscribe;

            public ShowUpdateDialog(Subscribe subscribe, ObservableEmitter<Boolean> emitter) {
                this.subscribe = subscribe;
                this.emitter = emitter;
            }

            public final class UpdateReceiver extends BroadcastReceiver {
                /**
                 * Handles the first matching broadcast and then unregisters itself.
                 */
                public void onReceive(Context context, Intent intent) {
                    AppLogger.getInstance().info("VendingManager", "Vending has been updated, dismiss dialog.");
                    VendingUpdateDialog dialog = this.dialog;
                    // The dialog may already be gone, for example after a cancel, so it is
                    // dismissed only while showing.
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    // Skips emitting when the subscriber has already disposed.
                    if (!showUpdateDialog.emitter.isDisposed()) {
                        showUpdateDialog.emitter.onNext(true);
                        showUpdateDialog.emitter.onComplete();
                    }
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                }

                public final VendingUpdateDialog dialog;

                public final ShowUpdateDialog showUpdateDialog;

                public UpdateReceiver(ShowUpdateDialog showUpdateDialog, VendingUpdateDialog dialog) {
                    super();
                    this.showUpdateDialog = showUpdateDialog;
                    this.dialog = dialog;
                }
            }
            public final class DialogCancelListener implements DialogInterface.OnCancelListener {
                /**
                 * Back press or an outside touch cancels the dialog. The receiver is removed so a
                 * later broadcast cannot emit, and the playback chain gets an error instead of a
                 * value.
                 */
                public void onCancel(DialogInterface dialog) {
                    AppLogger.getInstance().debug("VendingManager", "Vending update dialog cancelled");
                    LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
                    showUpdateDialog.emitter.onError(new Throwable("Vending update dialog canceled"));
                }

                public final Context context;

                public final UpdateReceiver receiver;

                public final ShowUpdateDialog showUpdateDialog;

                public DialogCancelListener(ShowUpdateDialog showUpdateDialog, Context context, UpdateReceiver receiver) {
                    this.showUpdateDialog = showUpdateDialog;
                    this.context = context;
                    this.receiver = receiver;
                }
            }
        }
    }

}
