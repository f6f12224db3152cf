/*
 * Implements an RxJava Function whose conversion is chosen by an integer code. It covers recents,
 * playback start-over, episode lists, recommendations, slop-time delays, shared ref fetching and
 * series search pages. Some branches change their input in place before returning it. The error
 * branches return empty or default results, so streams complete rather than fail.
 */
package app.content3

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.epg.EpgProgramEntry
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.util.ContentRefUtils
import com.symerex.client.rest.data.ProgramData
import com.symerex.client.rest.data.RecentsListItem
import com.symerex.client.rest.data.SeriesResponse
import com.symerex.client.rest.data.Vids
import com.symerex.client.rest.data.sharedref.SharedRefDetailsResponse
import com.symerex.client.util.StringUtils
import content.ContentPlayback
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.internal.operators.single.SingleDelayWithCompletable
import app.search.SearchPage
import app.series.EpisodeLists
import java.util.Collections

class ResultMapper(@JvmField val mMapperType: Int) : Function<Any, Any> {

    override fun apply(o: Any): Any {
        when (mMapperType) {
            0 -> {
                val itemIn = o as RecentsListItem
                // A completed item's stream position is set to its duration, and the input item
                // itself is modified.
                if (itemIn.completed) {
                    itemIn .current_stream_position = itemIn.duration
                }
               return  RecentsItem(itemIn)
            }
            1 -> {
                val vids = o as Vids
                // An empty vid list gives a new empty list.
                return if (StringUtils.isNotEmptyList(vids.vid_list)) vids.vid_list else Collections.emptyList<Any>()
            }
            2 -> {
                val playableRef = o as ContentData
                /*to avoid w kind of recursive call and endless loops*/
                if ("series".equals(playableRef.refType, ignoreCase = true))
                    // Returning an error Single instead of throwing lets the failure flow down the
                    // stream.
                    return Single.error<Any>(IllegalStateException(
                            "Series should resolve to" +
                                    "an episode, not another series. Preventing infinite recursion."))
                else {
                    return ContentPlayback.startOverContent(playableRef, false)
                }
            }
            3 -> return EpisodeLists(o as List<ContentData>)
            4 -> {
                val throwable = o as Throwable
                return Observable.empty<Any>()
            }
            5 -> {
                val content = o as ContentData
                // Tags the content as a profile recommendation and returns the same instance.
                content.sourceType = ContentDataSource.Type.PROFILE_RECOMMENDATION
                return content
            }
            6 -> {
                val throwable = o as Throwable
                return Observable.empty<Any>()
            }
            7 -> return EpgProgramEntry(o as ProgramData)
            8 -> {
                val oops = o as Boolean
                // the value is delivered only after the slop time handling has completed
                val nota = if (oops) Completable.complete()
                        else RecordingManager.skipSlopTime()
                // True emits at once, while false waits for skipSlopTime to complete. An error
                // from skipSlopTime fails the Single.
                return SingleDelayWithCompletable(Single.just(oops), nota)
            }
            9 -> {
                val throwable = o as Throwable
                return emptyList<Any>()
            }
            10 -> {
                val throwable = o as Throwable
                return SearchPage()
            }
            11 -> {
                val enque = o as List<*>
                // An empty id list skips the request and emits one empty SharedRefDetailsResponse,
                // so downstream still receives an item.
                if (enque.isNotEmpty()) {
                    // Joins the ids with commas, so ["a", "b"] becomes "a,b".
                    val sharedRefStr = StringUtils.join(",", enque)
                    return ContentRefUtils.fetchSharedRefDetails(sharedRefStr,
                            AppManager.dependencies.getProfileManager().activeProfileId, null, false)
                }
                return Observable.just(SharedRefDetailsResponse())
            }
            else -> {
                // A null response or empty inventories yields a page with an empty list, and the
                // page is emitted as the single item of an Observable.
                val contentFetchResponse = o as SeriesResponse?
                val sections = ArrayList<ContentData>()
                if (contentFetchResponse != null) {
                    if (StringUtils.isNotEmptyList(contentFetchResponse.inventories)) {
                        for (item in contentFetchResponse.inventories) {
                            sections.add(ContentDataMapper.fromSeries(item))
                        }
                    }
                }
                val addDummy = SearchPage(0, sections, false)
                return Observable.just<SearchPage>(addDummy)
            }
        }
    }
}
