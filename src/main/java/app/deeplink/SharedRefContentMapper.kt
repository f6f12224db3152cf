package app.deeplink

import io.reactivex.rxjava3.core.Observable as Observable2
import io.reactivex.rxjava3.functions.Function as Function2
import app.series.RecordingAwareEpisodeSource
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.deeplink.DeeplinkHandler
import com.symerex.client.connect.core.media.MediaPlaybackHelper
import io.reactivex.rxjava3.core.Completable

class SharedRefContentMapper(
    val deeplinkHandler: DeeplinkHandler,
    val kind: Int
) : Function2<Any, Any> {

    override fun apply(a: Any): Any = when (kind) {
        // Shared_ref items sync their recording first, and other items start from an empty Completable. The
        // home-filtered list is emitted item by item only after that step completes.
        0 -> { val data = (a as ContentData); (if (data.refType == "shared_ref") RecordingAwareEpisodeSource.syncRecordingIfEnabled(data.contentId, data.seriesId) else Completable.complete()).andThen(Observable2.fromIterable(MediaPlaybackHelper.homeFilter.filter(data, true) as Iterable<*>)) }
        else -> { val data = (a as ContentData); (if (data.refType == "shared_ref") RecordingAwareEpisodeSource.syncRecordingIfEnabled(data.contentId, data.seriesId) else Completable.complete()).andThen(Observable2.just(data)) }
    }
}
