/*
 * Packs one of four deferred jobs into an RxJava Action, with the callback and two arguments cast
 * to the types that kind needs only when run() is called. Kind 0 records an app's last open time
 * in the database, kind 1 starts playback of a URI, kind 2 asks a handler to remove a recording,
 * and every other kind shows a long toast about a cancelled deferred recording. A wrong argument
 * type for a kind therefore surfaces as a ClassCastException at run time, not at construction.
 */
package app.launcher

import android.content.ComponentName
import android.content.ContentValues
import android.net.Uri
import android.os.Trace
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.media.params.PlaybackConfiguration
import com.symerex.client.connect.core.recording.RecordingActionBase
import com.symerex.client.connect.core.recording.RecordingActionHandler
import com.symerex.client.connect.core.recording.RecordingResultCallback
import com.symerex.client.connect.core.ui.ToastHelper
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import io.reactivex.rxjava3.functions.Action
import app.media.session3.PlaybackSession
import java.util.Date

/**
 * Action whose work is picked by [kind], applied to the three given arguments.
 */
class DeferredAction(val callback: Any?, val arg1: Any?, val arg2: Any?, val kind: Int) :
    Action {
    override fun run() {
        when (kind) {
            // For this kind, callback must be a LaunchItemsManager, arg1 a ComponentName and arg2
            // a Date.
            0 -> persistLastOpenTime()
            1 -> (callback as PlaybackSession).playUri(
                arg1 as Uri,
                arg2 as PlaybackConfiguration
            )
            2 -> (callback as RecordingActionHandler).removeRecording(
                arg1 as ContentData,
                arg2 as RecordingResultCallback
            )
            else -> {
                // Any kind other than 0, 1 or 2 lands here, including negative values.
                val actionBase = callback as RecordingActionBase
                val contentData = arg1 as ContentData
                // The channel list may be null and goes into the map unchanged.
                val channelTitles = arg2 as String?

                val params = ImmutableMap.of(
                    "{SERIES_TITLE}",
                    contentData.getSeriesName(),
                    "{CHANNEL_LIST}",
                    channelTitles
                )
                val dictionary = actionBase.dictionary
                val toastText = dictionary.formatWithReplacements(
                    R.string.dialog_deferred_recording_cancel_msg, params
                )
                ToastHelper.show(actionBase.context, toastText, ToastHelper.Duration.LONG)
            }
        }
    }

    // Stores the open time of the component, inserting its row when none exists yet.
    private fun persistLastOpenTime() {
        val manager = callback as LaunchItemsManager
        val componentName = arg1 as ComponentName
        val nowDate = arg2 as Date
        val dbHelper = manager.dbHelper()
        // The trace section brackets the whole write, and the outer finally closes it even when
        // opening the database or the transaction throws.
        Trace.beginSection("writeLastOpen")
        try {
            val db = dbHelper.writableDatabase
            // The update and the fallback insert sit in one transaction, so they commit or roll
            // back together.
            db.beginTransactionNonExclusive()
            try {
                val values = ContentValues(2)
                values.put("last_open", nowDate.time)
                // Rows are keyed by the flattened component string; the same string is reused for
                // the insert, so later updates find the row.
                val rowCount = db.update(
                    "app_items",
                    values,
                    "component=?", arrayOf<String?>(componentName.flattenToString())
                )
                // A count of zero means the component has no row yet; adding the component column
                // to the same values gives the insert both columns, which is why the capacity is
                // 2.
                if (rowCount < 1) {
                    values.put("component", componentName.flattenToString())
                    db.insert("app_items", "component", values)
                }
                // Without this call, endTransaction rolls back the update or insert.
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            Trace.endSection()
        }
    }
}
