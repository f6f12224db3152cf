package com.symerex.client.connect.mobile.recordings.screens

import androidx.lifecycle.Observer
import com.symerex.client.connect.mobile.R

/** An observer for ManageRecordingsFragment's event observing.
 *
 *  @property fragment the ManageRecordingsFragment instance to handle on event observing
 *  @property eventType the type of event to be handled (0 for downloading, otherwise quota)
 */

public class RecordingsObserver (fragment: ManageRecordingsFragment, eventType: Int):
  Observer<Any?> {

  /**
   * Holds the fragment for as long as the LiveData keeps this observer registered.
   */
  private val fragment: ManageRecordingsFragment
  private val eventType: Int

  init {
    this.fragment = fragment
    this.eventType = eventType
  }

  /**
   * This is called whenever the LiveData, which is observed by this observer, is changed.
   *
   * @param data the new data notified by the LiveData
   */
  public override fun onChanged(data: Any?) {
    // Event type 0 expects a download status String. Any other type expects a QuotaChange. A null
    // or wrongly typed value throws at the cast.
    when (this.eventType) {
      0 -> {
        val downloadStatus = data as String
        val manager: app.disk.LocalizedStrings = fragment.manager
        if (downloadStatus==("error")) {
          com.symerex.client.connect.core.ui.ToastHelper.show(
            fragment.requireContext(),
            manager.getString(R.string.download_crid_error),
            com.symerex.client.connect.core.ui.ToastHelper.Duration.LONG
          )
        } else if (downloadStatus==("in_progress")) {
          com.symerex.client.connect.core.ui.ToastHelper.show(
            fragment.requireContext(),
            manager.getString(R.string.recording_download_in_progress),
            com.symerex.client.connect.core.ui.ToastHelper.Duration.LONG
          )
        } else {
          // Statuses other than "error" and "in_progress" show no toast and leave lastRefreshTime
          // unchanged.
          return
        }
        // requires the fragment's view model to be initialized
        fragment.viewModel.let {
          // lastRefreshTime is set on the ViewModel class, not on this fragment's instance. It is
          // updated after either toast is shown.
          com.symerex.client.connect.core.recording.ManageRecordingsViewModel.lastRefreshTime = com.symerex.client.util.TimeUtils.now()
        }
      }
      else -> {
        // get the quota change object from data
        val quotaChange = data as com.symerex.client.connect.core.recording.QuotaChange
        // if the quota change type is down grade
        if (quotaChange!!.quotaChangeType === com.symerex.client.connect.core.recording.QuotaChangeType.DOWNGRADE) {
          // if the new quota type is not zero
          if (quotaChange!!.newQuotaType !== com.symerex.client.connect.core.recording.QuotaType.ZERO) {
            // The alert is shown only for a downgrade whose new quota type is not ZERO. A
            // downgrade to ZERO shows nothing.
            val b: alert.SimpleAlert.SimpleAlertBuilder =
              alert.SimpleAlert.SimpleAlertBuilder()
            b.messageId = R.string.recording_quota_down_grade
            b.positiveButtonTextId = R.string.str_i_understand
            b.dismissListener =
              alert.DismissDispatcher(fragment, 5)
            b.makeNonCancelable()
            b.showAlert()
          }
        }
      }
    }
  }

}
