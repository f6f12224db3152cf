package com.symerex.client.connect.core.login.tasks

import android.content.Context
import alert.ErrorAlert
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.MobiAuthErrorAlertGenerator
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.sequencer.task.SequencerTask
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.DeviceProfile

/**
 * The goal of this task is to check if the current account is lite and fail sequencing if this is
 * the case. This should only apply to accounts on unsupported devices
 */
class LiteUXModeCheckTask(context: Context, private val profileManager: ProfileManager, private val deviceInfo: DeviceProfile) : SequencerTask(context) {
  override fun execute() {
    // Only a lite account on a device without lite support fails; every other case completes.
    if (!profileManager.isLiteUXMode() || deviceInfo.isLiteAccountSupported()) {
      taskComplete()
    } else {
      AppLogger.getInstance().error(TAG, LITE_ACCOUNT_NOT_ALLOWED)
      onLite()
    }
  }

  override fun isCompleted(): Boolean {
    return false
  }

  /**
   * The alert is non-cancelable, and its dismissal fails the task rather than completing it.
   */
  private fun onLite() {
    val alertGenerator = MobiAuthErrorAlertGenerator(errorType = MobiAuthErrorAlertGenerator.ErrorType.LITE_UX_MODE)
    ErrorAlert.ErrorAlertBuilder(ErrorType.AUTHENTICATION_ERROR).apply {
      titleId = alertGenerator.title
      messageId = alertGenerator.message
      setCode(alertGenerator.code)
      makeNonCancelable()
      listener = ErrorAlert.ErrorListener { type -> onLiteAlertDismissed(this@LiteUXModeCheckTask, type) }
      showAlert()
    }
  }

  companion object {
    private val TAG = "LiteUXModeCheckTask"
    private const val LITE_ACCOUNT_NOT_ALLOWED = "Lite account not allowed"

    /**
     * The dismissal type is ignored; any dismissal reports LiteUXModeException.
     */
    private fun onLiteAlertDismissed(task: LiteUXModeCheckTask, type: ErrorType) {
      task.taskError(LiteUXModeException(LITE_ACCOUNT_NOT_ALLOWED))
    }

    /** The lite account alert's error (app.dispatch.CallbackDispatcher.onError): fails the task like its dismissal. */
    @JvmStatic
    fun handleError(task: LiteUXModeCheckTask, type: ErrorType?) {
      task.taskError(LiteUXModeException(LITE_ACCOUNT_NOT_ALLOWED))
    }
  }
}
