/*
 * A Supplier that switches on caseIndex to build a deferred Rx source from a cast source object
 * and argument. Case 0 prepares an EAS alert, downloading its audio when a URL is present, and
 * shows it through ResultMapper. Cases 1 to 5 load catchup search results, switch a
 * DelegatingDataSource to its default source, fetch recents, read a profile setting and validate a
 * parental PIN. The remaining case resolves guide entries by id, answering from cache only when
 * the cache covers every id.
 */
package app.alerts

import callbacks.GuideCreator
import app.dispatch4.ResultMapper
import com.symerex.client.auth.AuthController
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreHandler
import com.symerex.client.connect.core.datasources.CatchupDataSource
import com.symerex.client.connect.core.datasources.SingleFilterDataSource
import com.symerex.client.connect.core.datasources.CatchupRequest
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.core.datasources.DelegatingDataSource
import com.symerex.client.connect.core.datasources.SourceSelection
import com.symerex.client.connect.core.eas.rest.Alert
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.ondemand.SearchRequest
import com.symerex.client.connect.core.parental.ParentalControlsModel
import com.symerex.client.connect.core.recording.RecordingSeriesQuery
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.util.DeviceUtils
import com.symerex.client.util.StringUtils
import com.symerex.platform.identity.dto.TokensRequest
import guide.GuideRepository
import handlers.GuideResultMapper
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.MaybeSource
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.core.CompletableSource
import io.reactivex.rxjava3.functions.Supplier
import io.reactivex.rxjava3.schedulers.Schedulers
import java.io.File
import com.symerex.client.connect.core.datasources.ContentDataMapper
import app.content3.RecentsQuery
import app.content3.ResponseMapper
import services.ServiceRegistry

import io.reactivex.rxjava3.internal.operators.maybe.MaybeOnErrorNext
import io.reactivex.rxjava3.internal.operators.single.SingleCreate
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapCompletable
import io.reactivex.rxjava3.internal.operators.single.SingleFlatMapMaybe

import java.util.ArrayList
import java.util.Collections
import java.util.LinkedHashSet

class EasAlertSupplier(
    val caseIndex: Int,
    val source: Any?,
    val argument: Any?,
) : Supplier<Any?> {

    override fun get(): Any? {
        val arg = this.argument
        val src = this.source
        when (caseIndex) {
            0 -> {
                val fragment = src as StatsListener
                val lastAlertId = fragment.alertPrefs.preferences.getString("last_eas_alert_id", "")
                val alert = arg as Alert
                // Same duplicate check as the EAN path, but keyed on "last_eas_alert_id".
                if (lastAlertId == alert.alert_id) {
                    AppLogger.getInstance().debug("TVEASAlertListener", "not showing alert id {}, already showed this alert", alert.alert_id)
                    return io.reactivex.rxjava3.core.Completable.complete()
                }
                val alertSingle: Single<Any> = if (StringUtils.isEmpty(alert.audio_url)) {
                    AppLogger.getInstance().debug("TVEASAlertListener", "No audio_url in alert, rendering UI without audio")
                    Single.fromCallable<Any>(AlertMessageCallable(fragment, alert))
                } else {
                    // Download the alert audio first, then render the alert
                    val downloader = OkHttpClientHolder(fragment.downloadClient)
                    // The URL comes from AlertUrlCallable and is downloaded into the fragment's
                    // cache directory by TaskFunction case 0. Download errors go to
                    // no file: the alert is then shown without audio.
                    val urlSingle = Single.fromCallable<Any>(AlertUrlCallable(0, fragment, alert))
                    val mapper = TaskFunction(0, fragment, downloader)
                    @Suppress("UNCHECKED_CAST")
                    val maybe = SingleFlatMapMaybe<Any, Any>(urlSingle, mapper as Function<Any, MaybeSource<Any>>)
                    val next = maybe.onErrorComplete()
                    // A downloaded file becomes an AlertAudioInfo that carries the alert message,
                    // the alert id and the file.
                    val withPlayback = next.map<Any> { file -> AlertAudioInfo(alert.alert_message, alert.alert_id, file as File) }
                    withPlayback.switchIfEmpty(Single.fromCallable<Any>(AlertMessageCallable(fragment, alert)))
                }
                // subscribeOn runs the callables and the download chain on io. observeOn delivers
                // the result to ResultMapper on the main thread.
                val observed = alertSingle.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                // ResultMapper kind 1 shows it (EasAlertFragment over the current screen); a failure is only logged.
                return observed.flatMapCompletable(ResultMapper(fragment, 1) as Function<Any, CompletableSource>).doOnError { AppLogger.getInstance().error("TVEASAlertListener", "EAS alert failed: $it") }.onErrorComplete()
            }
            1 -> {
                val source: ContentDataSource<*> = src as CatchupDataSource
                val catchupRequest = arg as CatchupRequest
                // The channel ids are comma-joined. When the join gives an empty string,
                // channel_id is left out of the request below.
                val channelIds = StringUtils.join(",", Collections.unmodifiableList(catchupRequest.channelIds))
                val request = SearchRequest()
                request.addParam("ref_types", "program", false)
                request.addParam("sort_by", "start_time", false)
                request.addParam("sort_direction", "desc", false)
                request.addParam("is_catchup_enabled", "true", false)
                // Start time and duration are added as filters through RecordingSeriesQuery, not
                // as plain params.
                RecordingSeriesQuery.addFilter(request, "start_time", catchupRequest.startTime)
                RecordingSeriesQuery.addFilter(request, "timeslice", catchupRequest.duration)
                if (StringUtils.isNotEmpty(channelIds)) {
                    request.addParam("channel_id", channelIds, false)
                }
                // Requests pages of 100, starting at the data source's current offset.
                request.setPaging(source.offset, 100)
                val response = AppManager.dependencies.getGuideApi().searchDetails(MobiRestConnector.CACHE_TIME_DEFAULT, request.params)
                // hasMore is set per page as total > offset + hits on this page. For example,
                // total 250 with offset 100 and 100 hits gives 250 > 200, so true; offset 200 with
                // 50 hits gives 250 > 250, so false. Null hits count as none, hits with no program
                // are dropped, and an error is replaced by ResponseMapper(12)'s Observable.
                return response.flatMap { page -> source.hasMore = page.total > source.offset + page.hits.orEmpty().size; Observable.fromIterable(page.hits.orEmpty().mapNotNull { it.result?.program }) }.filter(CoreHandler(1)).map<Any> { ContentDataMapper.fromProgram(it) }.onErrorResumeNext { e: Throwable -> ResponseMapper(12).apply(e) as Observable<Any> }
            }
            2 -> {
                val dataSource = src as DelegatingDataSource
                val source: ContentDataSource<Any?> = dataSource.defaultSource
                // activeSource and lastKey are recorded before the load starts. A null selection
                // loads the default source with a null key.
                dataSource.activeSource = source
                val selection = arg as SourceSelection?
                val key: Any? = if (selection != null) selection.key else null
                dataSource.lastKey = key
                return source.load(key)
            }
            3 -> {
                val dataSource = src as SingleFilterDataSource
                val recentsService = AppManager.dependencies.getProfileRepository()
                val query = arg as RecentsQuery?
                return if (query != null) {
                    // includePlaying is stored on the data source, where TaskFunction case 1 reads
                    // it when filtering recents. Without a query, unfiltered recents are fetched
                    // and includePlaying keeps its previous value.
                    dataSource.includePlaying = query.includePlaying
                    recentsService.getFilteredRecents(query)
                } else recentsService.getRecents()
            }
            4 -> {
                return ProfileManager.fetchStringProfileSetting(src as ProfileManager, arg as String?)
            }
            5 -> {
                val model = src as ParentalControlsModel
                val profileId = model.getProfileId()
                val request = TokensRequest()
                // The request carries the PIN from the argument, the current refresh token and
                // this device's id.
                request.setPin(arg as String?)
                val authController: AuthController = model.authController
                request.setRefreshToken(authController.refreshToken)
                request.setDeviceId(DeviceUtils.getDeviceId(model.appContext))
                // A null user id is sent as an empty string.
                val userId = authController.getUserId().orEmpty()
                return model.parentalApi.validatePin("retry_with_updated_auth_in_body", profileId, userId, request).singleOrError()
            }
            else -> {
                val repository = src as GuideRepository
                // Drop duplicate ids, keeping their order
                val uniqueIds = LinkedHashSet<Any?>(arg as List<*>)
                val ids = ArrayList<Any?>(uniqueIds)
                val cached = repository.getCached(ids)
                // The cache is used only when it returns an entry count equal to the deduplicated
                // id count. For example, ids [a, b, a] become [a, b], and two cached entries
                // return Single.just at once.
                if (cached != null && cached.size == ids.size) {
                    return Single.just(cached)
                }
                // Otherwise every deduplicated id is fetched through GuideCreator(9) and mapped by
                // GuideResultMapper(4) with the same ids, subscribed on io. A partial cache hit is
                // not reused here.
                return SingleCreate<Any>(GuideCreator(9, repository, ids)).map(GuideResultMapper(4, repository, ids)).subscribeOn(Schedulers.io())
            }
        }
    }
}
