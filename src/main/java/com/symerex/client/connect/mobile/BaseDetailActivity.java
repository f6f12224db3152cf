package com.symerex.client.connect.mobile;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.symerex.client.connect.core.AlertSubscriber;
import com.symerex.client.connect.core.BaseFragment;
import com.symerex.client.connect.core.CoreActivityDelegate;
import com.symerex.client.connect.core.CoreScreen;

import alert.AlertDialogBase;
import alert.AlertQueue;
import alert.ErrorAlert;
import app.guide.AppUtils;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Base of the phone's screens. While resumed it shows the alerts queued for the current screen,
 * passes the app's refresh broadcasts to refreshUI, and reports its views under getScreenName().
 */
public abstract class BaseDetailActivity extends AppCompatActivity implements CoreScreen {

    /** Class name of the fragment the screen shows now, if it shows one. */
    public String currentFragmentClass;
    public CoreActivityDelegate activityDelegate;
    /** The layout's toolbar, where the screen makes it its action bar. */
    public androidx.appcompat.widget.Toolbar toolbar;
    private io.reactivex.rxjava3.disposables.Disposable dictionarySubscription;

    public abstract String getScreenName();

    public abstract void refreshUI(String action);

    /** Told when an error alert shown on this screen is dismissed; null for none. */
    public abstract ErrorAlert.ErrorListener getOnErrorListener();

    /** Makes the layout's toolbar (R.id.toolbar) the screen's action bar; WebViewActivity then fills it in. */
    public void setupActionBar() {
        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityDelegate = new CoreActivityDelegate(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.symerex.vending.SUBSCRIPTION_CHANGED");
        filter.addAction("com.symerex.mobiconnect.REFRESH_UI");
        LocalBroadcastManager.getInstance(this).registerReceiver(activityDelegate.getRefreshReceiver(), filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only the resumed screen takes queued alerts.
        activityDelegate.disposeSubscription();
        AlertSubscriber subscriber = new AlertSubscriber(activityDelegate);
        activityDelegate.setAlertSubscriber(subscriber);
        AlertQueue.getInstance().subscribe2(subscriber);
        logScreenView();
    }

    @Override
    public void onPause() {
        super.onPause();
        activityDelegate.disposeSubscription();
    }

    /** A finishing screen takes no more alerts: the queue keeps them for the next screen to resume. */
    @Override
    public void finish() {
        super.finish();
        if (activityDelegate != null) {
            activityDelegate.disposeSubscription();
        }
    }

    /** Refreshes the screen each time the app's dictionary of strings is loaded again (e.g. in another language). */
    public void subscribeToDictionaryLanguageChangedObservable() {
        dictionarySubscription = com.symerex.client.connect.core.AppManager.dependencies.getLocalizedStrings().loadedSubject
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(loaded -> refreshUI("com.symerex.mobiconnect.REFRESH_UI"));
    }

    @Override
    public void onDestroy() {
        if (dictionarySubscription != null) dictionarySubscription.dispose();
        activityDelegate.unregisterRefreshReceiver();
        AlertDialogBase.clearCurrent();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityDelegate.handleActivityResult(requestCode, resultCode, data);
    }

    /** The user's answer to the app's permission prompt goes to its permission flow, as on TV (BaseCoreActivity). */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.symerex.client.connect.core.util.PermissionFlow.getInstance().onPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onAlert(AlertDialogBase alert) {
        // A fragment that shows the alert itself takes precedence over the screen.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment && fragment.isResumed() && ((BaseFragment) fragment).onAlert(alert)) {
                return;
            }
        }
        if (alert instanceof ErrorAlert) {
            ((ErrorAlert) alert).showError(this, getOnErrorListener());
        } else {
            alert.show(this);
        }
    }

    @Override
    public void onRefreshAction(String action) {
        refreshUI(action);
    }

    @Override
    public void logScreenView() {
        logScreenView(getScreenName());
    }

    @Override
    public void logScreenView(String screenName) {
        AppUtils.logScreenView(screenName);
    }
}
