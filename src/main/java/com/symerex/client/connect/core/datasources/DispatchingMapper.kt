/*
 * A single Function whose behaviour is picked by id, with target cast to whatever that case needs.
 * Recording cases update a BaseRecordingDataSource's hasMore or hand deletable program ids back
 * through a Ref. The channel case checks purchases, and the error case turns a CtaUiModel into an
 * error state. Any other id refreshes an OttAppProvider's list through core services. An id paired
 * with the wrong target or value type fails with a ClassCastException.
 */
package com.symerex.client.connect.core.datasources

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.Channel
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.tv.hpt.ui.CtaUiModel
import com.symerex.client.rest.data.Recording
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import com.symerex.client.connect.core.networks.ApiCall
import kotlin.jvm.internal.Ref
import rx.Single

class DispatchingMapper(@JvmField val target: Any, @JvmField val id: Int) : Function<Any, Any> {

  override fun apply(`object`: Any): Any {
    when (id) {
      0 -> {
        val recordings = `object` as List<Recording>
        (target as BaseRecordingDataSource).hasMore = if (target.recordingCursor != null) target.recordingCursor!!.hasMorePages() else false
        return BaseRecordingDataSource.sortedRecordings(recordings)
      }
      1 -> {
        val recordings = `object` as List<Recording>
        // Hand the program ids of deletable recordings back to the caller
        (target as Ref.ObjectRef<Any?>).element = recordings.filter { recording: Recording -> !recording.do_not_delete }
            .map { recording: Recording -> recording.program_id }
        // The series fetch uses every recording, including the do_not_delete ones left out of the
        // id list.
        return RecordingManager.fetchRecordingSeries(recordings)
      }
      2 -> {
        `object` as List<Channel?>
        // An empty list throws CHANNELS_NOT_FOUND. A non-empty list with no purchased channel, say
        // 5 channels and none bought, throws SUBSCRIPTION_REQUIRED. Null entries are dropped.
        if (`object`.isEmpty()) throw SimpleException(ErrorType.CHANNELS_NOT_FOUND_ERROR)
        val filtered = `object`.filter { ch: Channel? -> ch != null && ClientUtils.isChannelPurchased(ch) }
        if (filtered.isEmpty()) throw SimpleException(ErrorType.SUBSCRIPTION_REQUIRED_ERROR)
        return filtered
      }
      3 -> {
        `object` as Throwable
        val uiModel = target as CtaUiModel
        // The throwable is discarded, and the model is emitted with loading cleared and error
        // set.
        uiModel.loading = false
        uiModel.error = true
        return Observable.just(uiModel)
      }
    }
    // Ids above 3 reach this point, and the cast fails unless the value is a list.
    `object` as List<*>
    AppLogger.getInstance().log("OttAppProvider", "Refreshing Providers list")
    val provider = target as OttAppProvider
    val coreServices = AppManager.getDependencyProvider().getMobiRestConnector().getCoreServices()
    return Single.create(ApiCall(1, coreServices, provider)).toObservable()
  }
}
