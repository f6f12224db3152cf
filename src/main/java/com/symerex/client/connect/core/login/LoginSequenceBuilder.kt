/*
 * Builds and runs the post-authentication login sequence and reports it as a Single that emits
 * true. The work is two steps concatenated: a TaskSequence of setup tasks, then a TaskGroup of
 * profile, recording, device and content tasks, both wrapped by one shared transformer. The
 * running subscription lives in a companion field shared by every builder, so each build call
 * first disposes any sequence still running from an earlier call. On completion a local REFRESH_UI
 * broadcast is sent before the subscriber is told.
 */
package com.symerex.client.connect.core.login

import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Action
import android.content.Context
import android.content.Intent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.remotelogging.RemoteLoggingManager
import com.symerex.client.connect.core.login.tasks.InitializeRecordingManager
import com.symerex.client.connect.core.login.tasks.LiteUXModeCheckTask
import com.symerex.client.connect.core.login.tasks.OOHModeCheckTask
import com.symerex.client.connect.core.login.tasks.SuspendAccountCheckTask
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.sequencer.task.SequenceTask
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.sequencer.task.TaskGroup
import com.symerex.client.connect.core.sequencer.task.TaskSequence
import com.symerex.client.connect.core.sequencer.tasks.InitializeContextTask as ApplicationContextTask
import com.symerex.client.connect.core.sequencer.tasks.ChannelSyncTask as BatchLoadTask
import com.symerex.client.connect.core.sequencer.tasks.DeviceManagerTask as DeviceSequenceTask
import com.symerex.client.connect.core.sequencer.tasks.DmaTask
import com.symerex.client.connect.core.sequencer.tasks.InitPersonalization as EpgContentHolder
import com.symerex.client.connect.core.sequencer.tasks.EpgController
import com.symerex.client.connect.core.sequencer.tasks.UpdateEulaAcceptance as ProfileLoadTask
import com.symerex.client.connect.core.sequencer.tasks.InitMedia as ProfileSettingsTask
import com.symerex.client.connect.core.sequencer.tasks.AppInitTask as RecordActionCallback
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.vending.VendingManager
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import app.guide.AppUtils as MyCompletableTransformer

internal class LoginSequenceBuilder {

  /**
   * Read when build creates the sequence, so enableBackgroundVending must be called before build
   * to have any effect.
   */
  private var mEnableBackgroundVending = false

  fun enableBackgroundVending(enableBackgroundVending: Boolean): LoginSequenceBuilder {
    mEnableBackgroundVending = enableBackgroundVending
    return this
  }

  fun build(context: Context): Single<Boolean> {
    // Disposes the previous run here, at build time, not when the returned Single is subscribed.
    unsubscribeSequenceSubscription()
    val sequence = createSequence(context)

    return build(sequence, context)
  }

  private fun createSequence(context: Context): Completable {
    val appManager = AppManager.dependencies
    val pm = appManager.getProfileManager()
    val component = appManager.component
    val refreshPolicyHandler = component.refreshPolicyHandlerProvider.get()
    val authController = appManager.getAuthController()
    val clientConfig = appManager.getClientConfig()
    // Dependencies are fetched from AppManager once, when the sequence is built, not when it runs.
    val setups = ArrayList<SequencerTask>()
    val remoteLoggingManager = RemoteLoggingManager.instance
    setups.add(ApplicationContextTask(context))
    val secureStore = appManager.getSecureStore()
    setups.add(LiteUXModeCheckTask(context, pm, secureStore))
    setups.add(OOHModeCheckTask(context, pm, authController, clientConfig))
    val deviceInfo = appManager.getDeviceInfo()
    setups.add(BatchLoadTask(context, deviceInfo))
    setups.add(RecordActionCallback(context))
    setups.add(EpgController(mEnableBackgroundVending, authController, pm, VendingManager.getInstance(), appManager.getLocalStore(), context))
    // shared by the setup sequence and the post-login task group
    val transformer = MyCompletableTransformer(27)
    val hfts = ArrayList<SequenceTask>()
    hfts.add(TaskSequence(setups, transformer))

    val tasks = mutableListOf<SequencerTask>(
        SuspendAccountCheckTask(context, pm),
        InitializeRecordingManager(RecordingManager, authController, pm, refreshPolicyHandler, AppPreferences.getInstance(), context),
        ProfileLoadTask(pm, AppPreferences.getInstance(), context),
        DeviceSequenceTask(DeviceManagerHelper.SequenceType.LOGIN, component.deviceManagerHelper.get(), context),
        ProfileSettingsTask(context, pm, AppPreferences.getInstance(), appManager.getSessionStore(), appManager.getSecureStore(), AppManager.getAppInfo())
    )

    tasks.add(EpgContentHolder(appManager.getProfileRepository(), context))
    tasks.add(DmaTask(context, appManager.getDmaProvider()))

    hfts.add(TaskGroup(tasks, transformer))
    // concat subscribes to the task group only after the setup sequence completes; an error in
    // setup ends the chain and the group never runs.
    return Completable.concat(ArrayList(hfts).map { it.toCompletable() })
  }

  companion object {
    private var mSequenceDisposable: Disposable? = null

    private fun build(sequence: Completable, context: Context): Single<Boolean> {
      // Nothing runs until the Single is subscribed; each subscriber starts its own run of the
      // same sequence and replaces the stored disposable.
      return SingleCreate<Boolean> { emitter -> subscribeSequence(sequence, context, emitter) }
    }

    @JvmStatic
    fun subscribeSequence(sequence: Completable, context: Context, emitter: SingleEmitter<Boolean>) {
      val onComplete = Action {
        AppLogger.getInstance().info(TAG, "sLoginSeqComplete.set: {}", true)

        val iRefreshUIIntent = Intent("com.symerex.mobiconnect.REFRESH_UI")
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(iRefreshUIIntent)
        AppLogger.getInstance().info(TAG, "REFRESH_UI complete")
        // Disposing the returned Single does not stop the sequence, so it may finish after its
        // subscriber is gone; this check keeps the emitter from being signalled then.
        if (!emitter.isDisposed) {
          AppLogger.getInstance().info(TAG, "post auth login sequence complete, calling subscriber")
          emitter.onSuccess(true)
        } else {
          AppLogger.getInstance().info(TAG, "post auth login sequence complete, but subscriber is unsubscribed")
        }
        // Clears the shared field so a later build has nothing to dispose.
        unsubscribeSequenceSubscription()

      }
      // The assignment happens after subscribe returns, so if the sequence completes
      // synchronously, the finished disposable is stored after onComplete has already run.
      mSequenceDisposable = sequence.subscribe(onComplete, { e ->
        AppLogger.getInstance().error(TAG, "Login sequence error occurred {}",e)

        // On error the disposable stays stored until the next build call.
        if (!emitter.isDisposed) {
          emitter.onError(e)
        }
      })
    }

    private fun unsubscribeSequenceSubscription() {
      // Only a disposable that is still live is disposed and cleared; one already disposed stays
      // in the field and is skipped on later calls.
      mSequenceDisposable?.let {
        if (!it.isDisposed) {
          it.dispose()
          mSequenceDisposable = null
        }
      }
    }

    private const val TAG = "LoginSequenceBuilder"
  }
}
