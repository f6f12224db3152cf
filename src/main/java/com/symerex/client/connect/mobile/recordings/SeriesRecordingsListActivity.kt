/*
 * Shows a series' recordings list by placing a SeriesRecordingsListFragment built from the opening
 * link's last two path segments and its isScheduledRecording query flag. It finishes itself when a
 * close-series local broadcast arrives, registering the receiver in onCreate and unregistering it
 * in onDestroy. Screen name, screen-view logging and refresh all go through the fragment, which is
 * assigned only in onCreate.
 */
package com.symerex.client.connect.mobile.recordings

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import alert.ErrorAlert
import com.symerex.client.connect.core.CoreConstants
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R
import com.symerex.client.util.StringUtils

class SeriesRecordingsListActivity : BaseDetailActivity() {

    /**
     * Both stay null when there is no link or the link has fewer than two path segments.
     */
    var refId: String? = null
    var refType: String? = null

    override fun getScreenName(): String? = seriesRecordingsListFragment.getTitle()  // its screen name: `.title` read the base fragment's unset field

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null

    lateinit var seriesRecordingsListFragment: SeriesRecordingsListFragment

    private val closeSeriesReceiver = CloseSeriesReceiver()

    override fun logScreenView(screenName: String) {
        // Check if the page is paused.
        if (seriesRecordingsListFragment.paused) {
            return
        }

        super.logScreenView(screenName)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_recordings_list_activity)

        val intent = intent
        val intentData = intent.data
        if (intentData != null) {
            val pathSegments = StringUtils.nullSafeList(intentData.pathSegments)
            if (!pathSegments.isEmpty()) {

                // The last segment is the id and the one before it is the type: a path /page/ABC
                // gives refType "page" and refId "ABC".
                if (pathSegments.size >= 2) {  // the app's series link (DeepLinkBuilder.buildPageLink) is /page/ID
                    refId = pathSegments.get(pathSegments.size - 1)
                    refType = pathSegments.get(pathSegments.size - 2)
                } else {
                    AppLogger.getInstance().log(CoreConstants.TAG, "Expected refType in path, but deeplink has only " + pathSegments.size + "arguments.")
                }
            }
        }

        setupActionBar()  // the screen base's view setup: the toolbar as action bar

        seriesRecordingsListFragment = SeriesRecordingsListFragment()
        val bundle = Bundle()
        bundle.putString("ref_id", refId)
        bundle.putString("ref_type", refType)
        // True only when the link has this parameter and its value is neither "false" nor "0",
        // which Uri treats case-insensitively as false. For example, ?isScheduledRecording=0 gives
        // false.
        val isScheduledRecording =
                if (intent != null && intent.data != null &&
                        intent.data!!.queryParameterNames.contains("isScheduledRecording"))
                    intent.data!!.getBooleanQueryParameter("isScheduledRecording", false)
                else
                    false
        bundle.putBoolean("is_scheduled_recording", isScheduledRecording)
        seriesRecordingsListFragment.arguments = bundle
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.fragment_container, seriesRecordingsListFragment)
        transaction.commit()

        // The receiver is removed in onDestroy, so it can only finish this instance while it
        // exists.
        LocalBroadcastManager.getInstance(this).registerReceiver(closeSeriesReceiver, IntentFilter("com.symerex.mobiconnect.CLOSE_SERIES_RECORDING_LIST"))
    }

    override fun onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(closeSeriesReceiver)
        super.onDestroy()
    }

    override fun refreshUI(action: String) {
        if ("com.symerex.mobiconnect.REFRESH_UI" == action) {
            // Forwards the refresh action to the fragment's onNavigate; any other action does
            // nothing.
            seriesRecordingsListFragment.onNavigate(action)
        }
    }

    /**
     * Declared inner so that onReceive can call the enclosing activity's finish. The broadcast's
     * extras are never read.
     */
    inner class CloseSeriesReceiver : BroadcastReceiver() {

        override fun onReceive(context: Context?, intent: Intent?) {
            finish()
        }
    }
}
