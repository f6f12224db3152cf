/*
 * Loads the VIDs for the product group named in string resources and shows a spinner while that
 * request and any download are running. The screen closes when a local
 * "action-download-task-completed" broadcast arrives. The receiver and the fetch subscription are
 * created in onCreate and released in onDestroy. An alert listener is attached in onResume and its
 * reference is cleared in onPause, along with any poll subscription. showMessage swaps the spinner
 * and list for the status text and announces it aloud.
 */
package com.symerex.client.connect.mobile.vidselection;

import app.dispatch.CallbackDispatcher;
import app.dispatch.DispatchingCallback;
import app.dispatch.HeaderInterceptor;
import app.dispatch.MultiTypeCallback;

import io.reactivex.rxjava3.core.Single;

import io.reactivex.rxjava3.disposables.Disposable;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.guide.AppUtils;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.scheduler.AndroidSchedulers;
import app.content3.ResultMapper;
import com.symerex.client.connect.core.util.VidManager;
import alert.AlertQueue;

import com.symerex.client.connect.core.AppManager;
import com.symerex.client.connect.core.log.AppLogger;
import com.symerex.client.connect.core.log.event.screen.ViewedScreenEvent;
import com.symerex.client.connect.core.ui.ScrollOnFocusRecyclerView;
import com.symerex.client.connect.core.util.DeviceType;
import com.symerex.client.connect.mobile.R;
import com.symerex.client.util.StringUtils;

import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;

import java.util.ArrayList;
import java.util.Collections;

public class VidSelectionActivity extends Activity {
  /**
   * Registered in onCreate and unregistered either by its own first delivery or by onDestroy. Both
   * paths null the field afterwards, so whichever runs second skips the unregister call.
   */
  public DownloadCompletedReceiver downloadReceiver;
  public ScrollOnFocusRecyclerView vidList;
  public ArrayList vids;
  public ProgressBar progressBar;
  public TextView statusText;
  /**
   * Keeps the fetch subscription so onDestroy can dispose it if the result has not arrived before
   * the screen is torn down.
   */
  public ConsumerSingleObserver vidsObserver;
  public Disposable pollDisposable;
  public HeaderInterceptor focusListener;
  public final CallbackDispatcher retryListener = new CallbackDispatcher(this, 0);

  public static final int initialState;

  static {
    initialState = 0;
  }

  /**
   * Reacts to the download-completed broadcast by hiding the spinner, unregistering itself and
   * finishing the activity. Because it unregisters on the first delivery, later broadcasts of the
   * same action never reach this screen.
   */
  public final class DownloadCompletedReceiver extends BroadcastReceiver {
    DownloadCompletedReceiver() {
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
      int state = VidSelectionActivity.initialState;
      progressBar.setVisibility(View.GONE);
      if (downloadReceiver != null) {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
        downloadReceiver = null;
      }
      finish();
    }
  }

  @Override
  public final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_vid_selection);
    statusText = (TextView) findViewById(R.id.text_status);
    progressBar = (ProgressBar) findViewById(R.id.progress_bar);
    // The receiver is registered before the fetch starts, so a completion broadcast sent while the
    // list is still loading also closes the screen.
    downloadReceiver = new DownloadCompletedReceiver();
    IntentFilter downloadTaskCompletedFilter = new IntentFilter();
    downloadTaskCompletedFilter.addAction("action-download-task-completed");
    // The local broadcast manager delivers only broadcasts sent inside this app, and the filter
    // matches only the single action string added above.
    LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(downloadReceiver,
        downloadTaskCompletedFilter);
    AppUtils.logScreenView("VID Selection");

    AppLogger.getInstance().log(new ViewedScreenEvent("VID Selection"));


    vidList = (ScrollOnFocusRecyclerView) findViewById(R.id.vid_list);
    vidList.setContentDescription(AppManager.dependencies.getLocalizedStrings().resolveString(R.string.vid_selection_screen));
    vidList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));

    vids = new ArrayList();

    String productGroup = getString(R.string.vid_product_group);
    // The spinner stays visible until either the download-completed broadcast or showMessage hides
    // it.
    progressBar.setVisibility(View.VISIBLE);
    VidManager.getInstance();
    // A null Single from the core services is handled below rather than subscribed to directly.
    Single vidsForProductGroup = AppManager.services.getClient().getCoreServices()
        .getVidsForProductGroup(productGroup);
    // Without a source, an empty list is emitted instead.
    vidsObserver = (ConsumerSingleObserver) (vidsForProductGroup == null
        ? Single.just(Collections.emptyList())
        : vidsForProductGroup.map(new ResultMapper(1)))
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe(new MultiTypeCallback(this, 0), new DispatchingCallback(this, 0));
  }

  @Override
  public final void onDestroy() {
    // The receiver may already have removed itself after a completion broadcast; the null check
    // prevents a second unregister.
    if (downloadReceiver != null) {
      LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(downloadReceiver);
      downloadReceiver = null;
    }
    // The field is cleared before dispose is called, so no later code can reach a disposed
    // observer through it. An observer that is already disposed is left alone.
    if (vidsObserver != null && !vidsObserver.isDisposed()) {
      ConsumerSingleObserver dummy = vidsObserver;
      vidsObserver = null;
      dummy.dispose();
    }
    super.onDestroy();
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent event) {
    // Returning true consumes the back key on key-up, so the default back handling does not run
    // from this event. Every other key falls through to the superclass.
    if (KeyEvent.KEYCODE_BACK == keyCode) {
      return true;
    }
    return super.onKeyUp(keyCode, event);
  }

  @Override
  public final void onPause() {
    // The poll subscription is disposed and forgotten whenever the screen leaves the foreground.
    if (pollDisposable != null && !pollDisposable.isDisposed()) {
      Disposable dummy = pollDisposable;
      pollDisposable = null;
      dummy.dispose();
    }
    if (focusListener != null){
      focusListener = null;
    }
    super.onPause();
  }

  @Override
  public final void onResume() {
    super.onResume();
    // A fresh listener object is created and subscribed on every resume. onPause drops only this
    // activity's reference to it.
    focusListener = new HeaderInterceptor(this);
    AlertQueue.getInstance().subscribe(focusListener);
    // On devices other than Fire TV the screen name is announced on resume. On Fire TV it is
    // instead spoken together with the status in showMessage.
    if (AppManager.getDeviceType() != DeviceType.FIRE_TV) AppManager.services.getAnnouncer().announce(
        AppManager.dependencies.getLocalizedStrings().resolveString(R.string.vid_selection_screen));
  }

  /**
   * Replaces the spinner and list with the status text, then reads that status aloud.
   */
  public final void showMessage() {
    progressBar.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    vidList.setVisibility(View.GONE);
    // For example, on Fire TV the announcement is the screen name, a comma, then the status text,
    // spoken at once. Other devices hear only the status text, announced after a 2000 ms delay.
    if(AppManager.getDeviceType() == DeviceType.FIRE_TV) {
      AppManager.services.getAnnouncer().announce(StringUtils.join(AppManager.dependencies.getLocalizedStrings()
          .resolveString(R.string.vid_selection_screen),",", statusText.getText()));
    } else {
      AppManager.services.getAnnouncer().announceDelayed(2000L, statusText.getText().toString());
    }
  }

}
