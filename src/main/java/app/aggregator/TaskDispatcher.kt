/*
 * Routes many RxJava and app callbacks through one class whose behaviour is picked by an integer
 * kind fixed at construction and an untyped target that each method casts to the type it needs.
 * accept, get, onComplete, onError and onSubscribe switch on kind, while the OfferDelegate
 * methods, loadSections, onRetry and the binding and row helpers cast target without checking
 * kind, so a mismatched pairing throws ClassCastException. The constructors set the pairing: one
 * wraps a new AggregatorTileLoader, the kind-only one creates a LogoBinder or a presenter cache,
 * and one leaves target to be assigned later.
 */
package app.aggregator

import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleEmitter
import io.reactivex.rxjava3.core.CompletableObserver
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.functions.Consumer
import alert.ErrorAlert
import android.content.Context
import android.util.SparseArray
import android.view.View
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import app.rows.RowUtils
import com.symerex.client.auth.AuthClient
import com.symerex.client.connect.core.DialogAction as AlertActions
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.CoreDependencies
import com.symerex.client.connect.core.DnsResultValue as DnsState
import com.symerex.client.connect.core.assets.AssetLoader
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataMapper
import com.symerex.client.connect.core.device.DevicePoller
import com.symerex.client.connect.core.lifecycle.LifecycleTracker
import com.symerex.client.connect.core.log.AppLogger as Logger
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.parental.ParentalControlsView
import com.symerex.client.connect.core.pcd.PCDCarouselData
import com.symerex.client.connect.core.recording.RecordingActionObserver
import com.symerex.client.connect.core.recording.RecordingListHolder
import com.symerex.client.connect.core.recording.ProgressiveRecordingRepository
import com.symerex.client.connect.core.recording.RecordingUtils
import com.symerex.client.connect.core.recording.RetryCallback
import com.symerex.client.connect.core.recording.SeriesRecordingUpdate as SeriesRecordingsChange
import com.symerex.client.connect.core.sequencer.tasks.ErrorRetryTask
import com.symerex.client.connect.core.ui.BadgeLoader
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.AlertHelper as ErrorNotifier
import com.symerex.client.connect.core.util.ContentImages as ImageUrls
import com.symerex.client.connect.core.util.metadata.TemplateFormatter as MetadataFormatter
import com.symerex.client.connect.core.util.metadata.TokenTranslationMaps
import com.symerex.client.connect.mobile.recordings.RecordingsFragment
import com.symerex.client.connect.mobile.recordings.RecordingsRefresher
import com.symerex.client.connect.mobile.settings.DnsFragment
import com.symerex.client.connect.tv.deeplink.TVDeeplinkActionHandler as DeeplinkHandler
import com.symerex.client.connect.tv.multiview.player.MultiViewPlaybackController as MultiviewPlayerController
import com.symerex.client.connect.tv.settings.SettingsFragment
import com.symerex.client.connect.tv.settings.legal.DNSFragment as DnsSettingsFragment
import com.symerex.client.reta.logger.RetaLogUploader
import com.symerex.client.rest.data.SeriesRecording
import com.symerex.client.rest.data.SeriesRecordingDetailsResponse
import com.symerex.client.util.StringUtils
import app.config.ConfigLogTag as ClientConfigLog
import details.DetailsViewHolder
import details.LogoBinder
import app.rows.SeriesRowViewHolderApi as SeriesRowHolder
import details.ProgressBinder
import dialogs.QuickChannelChangeDialog
import errors.ErrorForwarder
import functions.Producer
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.locks.ReentrantLock
import java.util.concurrent.locks.ReentrantReadWriteLock
import javax.inject.Provider
import app.series.SeriesContent as DetailsItem
import app.deeplink2.DeepLinkBuilder
import offers.OfferDelegate
import offers.OfferDetails
import presenters.TvRecordButtonPresenter
import rows.CardPresenter
import rows.CardPresenterConfig
import rows.FeaturedListRow
import rows.WideListRow
import sections.SectionSource
import tiles.TileRepository
import tvapp.AuthClientSource
import tvapp.CarouselHeader
import app.playback5.BackgroundPlaybackFragment as TvPlayerFragment

/**
 * The suppression covers the generic casts of target and o, such as SparseArray<CardPresenter> and
 * List<Nothing>, which are not checked at run time.
 */
@Suppress("UNCHECKED_CAST")
class TaskDispatcher : SectionSource, Consumer<Any>, OfferDelegate, Provider<Any>, RetryCallback, CompletableObserver {
    /**
     * Selects the branch taken in accept, get, onComplete, onError and onSubscribe; as a val it
     * never changes after construction.
     */
    val kind: Int
    /**
     * Reading target before it is assigned throws UninitializedPropertyAccessException; only the
     * (kind, flag) constructor leaves it unassigned.
     */
    lateinit var target: Any

    /**
     * Cast again on every access, so getOffer, skuQuery and loadOffers need a target that
     * implements OfferDelegate.
     */
    private val delegate: OfferDelegate
        get() = target as OfferDelegate

    /**
     * Leaves target unassigned, so the caller must set it before calling any member that reads it.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    constructor(target: Any, kind: Int) {
        this.kind = kind
        this.target = target
    }

    /**
     * Kind 0 paired with a new AggregatorTileLoader, the type loadSections casts target to.
     */
    constructor(aggregatorModel: TileRepository, context: Context, offerIds: String, serviceRefId: String, screenConfig: String) {
        kind = 0
        target = AggregatorTileLoader(aggregatorModel, context, offerIds, serviceRefId, screenConfig)
    }

    /**
     * Kind 29 gets a LogoBinder for the bindContent methods; any other kind gets an empty
     * SparseArray that getCardPresenter fills as a per-row-type presenter cache.
     */
    constructor(kind: Int) {
        this.kind = kind
        target = when (kind) {
            29 -> LogoBinder(AppManager.getContext())
            else -> SparseArray<Any>()
        }
    }

    private fun doNothing() {}

    override fun getOffer(offerId: String): OfferDetails {
        return delegate.getOffer(offerId)
    }

    /**
     * Both o and target are cast according to kind; any kind not listed treats o as a Throwable
     * and passes it to target as a SingleEmitter.
     */
    override fun accept(o: Any) {
        when (kind) {
            3 -> {
                // The error is dropped when the forwarder's errorConsumer is null.
                val error = o as Throwable
                (target as ErrorForwarder).errorConsumer?.accept(error)
            }
            5 -> {
                // The shown flag is recorded in the tracker before the dialog opens on the player
                // fragment's fragment manager; o is ignored.
                LifecycleTracker.getInstance().flags.put("quickChannelChangeInfoShown", true)
                QuickChannelChangeDialog.show((target as TvPlayerFragment).fragmentManager)
            }
            10 -> {
                // Only logs; the carousel title is read from the target so the message names the
                // carousel that failed.
                val error = o as Throwable
                Logger.getInstance().error(
                    "PCDCarouselRefresher",
                    "Error while loading data for Carousel:- {}, error:- {}",
                    (target as PCDCarouselData).title,
                    error.localizedMessage
                )
            }
            // o is ignored; each emission triggers one poll callback.
            13 -> {
                (target as DevicePoller).devicePollingCallback.onPoll()
            }
            // Logs, hides the progress on the performer's view (cast to ParentalControlsView),
            // then hands the same throwable to the performer's error handling.
            14 -> {
                val throwable = o as Throwable
                Logger.getInstance().debug(
                    "ParentalControlsUseCasePerformer",
                    "Error while performsPlaybackPinEntry ${throwable.localizedMessage}"
                )
                val performer = target as ParentalControlsUseCasePerformer
                (performer.viewInterface as ParentalControlsView).hideProgress()
                performer.handlePerformerError(throwable)
            }
            // o is ignored; every emission sets dataChanged to true.
            15 -> {
                val observer = target as RecordingActionObserver
                RecordingActionObserver.log("Recording Action Performed, data changed.")
                observer.dataChanged = true
            }
            16 -> {
                val response = o as SeriesRecordingDetailsResponse
                Logger.getInstance().debug("RecordingLoader", "Store series recordings")
                val seriesRecordings = response.series_recording_details
                val loader = target as ProgressiveRecordingRepository
                // previous is read before replaceSeriesRecordings so the change compares the old
                // stored set with the new one; reading it afterwards would compare the new set
                // with itself.
                val previous: Collection<SeriesRecording> = loader.storage.getAllSeriesRecordings()
                // The !! throws NullPointerException when the response has no
                // series_recording_details, before storage is touched.
                val current: Collection<SeriesRecording> = seriesRecordings!!
                val change = SeriesRecordingsChange(previous, current)
                loader.storage.replaceSeriesRecordings(current)
                // Subscribers to updates get the change only after storage already holds the new
                // set.
                loader.updates.onNext(change)
            }
            // Replaces the holder's list with o as given; the element type is not checked.
            17 -> {
                (target as RecordingListHolder).recordings = o as List<Nothing>
            }
            // Shows the data error dialog only when the task's showErrors is set; o is ignored.
            18 -> {
                if ((target as ErrorRetryTask).showErrors) {
                    val builder = app.error.ErrorDialog.Builder(ErrorType.DATA_ERROR)
                    builder.prepare()
                    builder.action = AlertActions(5)
                    builder.showAlert()
                }
            }
            21 -> {
                (target as RecordingsRefresher).refresh()
            }
            // Mirrors both DNS flags from the emitted state onto the fragment's switches; a switch
            // whose checked state changes notifies any listener on it.
            22 -> {
                val state = o as DnsState
                val fragment = target as DnsFragment
                fragment.localDnsSwitch.isChecked = state.localDnsEnabled
                fragment.globalDnsSwitch.isChecked = state.globalDnsEnabled
            }
            // o is the is-user-in-home flag and is only used in the log message; the view model is
            // reset and the player released before any restart.
            24 -> {
                val message = "isUserInHome :" + (o as Boolean) + " "
                val controller = target as MultiviewPlayerController
                MultiviewPlayerController.log(message)
                controller.viewModel?.reset()
                controller.release()
                // Restarts with the stored activity, layout and channel only when all three are
                // still present; otherwise the player stays released.
                if (controller.activityWeakReference.get() != null && controller.layout != null && controller.channel != null) {
                    val activity = controller.activityWeakReference.get()!!
                    controller.start(activity, controller.layout!!, controller.channel!!)
                }
            }
            // error.cause, not the error itself, goes to the log and may be null; both switch
            // labels are set to the OFF text and a generic error is shown through the fragment's
            // error handler.
            26 -> {
                val error = o as Throwable
                Logger.getInstance().error("DNS", "Error while calling get DNS API {}", error.cause)
                val fragment = target as DnsSettingsFragment
                val localDnsSwitch = fragment.localDnsSwitch
                val errorHandler = fragment.errorHandler
                localDnsSwitch.text = fragment.textOFF
                fragment.globalDnsSwitch.text = fragment.textOFF
                ErrorNotifier.showGenericError(2132017874, error, errorHandler)
            }
            27 -> {
                (target as RetaLogUploader).upload()
            }
            else -> {
                (target as SingleEmitter<*>).onError(o as Throwable)
            }
        }
    }

    /**
     * Valid only for a target built by the tile loader constructor; the section names are passed
     * on unchanged.
     */
    override fun loadSections(vararg sections: String): Observable<*> {
        return (target as AggregatorTileLoader).loadSections(*sections)
    }

    override fun skuQuery(skuIds: List<String>): String {
        return delegate.skuQuery(skuIds)
    }

    /**
     * Finishes the recordings fragment's activity, then opens the page link from it;
     * requireActivity throws IllegalStateException if the fragment is no longer attached.
     */
    override fun onRetry() {
        val fragment: Fragment = target as RecordingsFragment
        fragment.activity?.finish()
        DeepLinkBuilder.openLink(
            fragment.requireActivity(),
            DeepLinkBuilder.buildPageLink(DeepLinkBuilder.appManager.getString(2132018256), null),
            intArrayOf(67108864), null
        )
    }

    override fun loadOffers(): Single<*> {
        return delegate.loadOffers()
    }

    override fun get(): Any {
        return when (kind) {
            11 -> {
                // Each call builds a new AuthClient from the factory and passes it to Preconditions.checkNotNullFromProvides before
                // returning it. Other kinds return a new CoreDependencies each time.
                val authClient = ((target as AuthClientSource).factory as Producer).invoke() as AuthClient
                dagger.internal.Preconditions.checkNotNullFromProvides(authClient)
                authClient
            }
            else -> CoreDependencies()
        }
    }

    /**
     * Fills a details card: title with language code suffix, a metadata line, a recording icon, a
     * logo or fallback title, progress and an optional badge; item.content must be non-null or the
     * !! throws NullPointerException.
     */
    fun bindContent(holder: DetailsViewHolder, item: DetailsItem) {
        val content = item.content!!
        holder.titleView().text = content.title + ClientUtils.getLangCodeSuffix(content)
        val details = item.content!!
        val metadataView = holder.metadataView()
        // The metadata line starts as language suffix plus rating; with rating "TV-PG" and
        // upcoming time "8:00-9:00" it becomes "TV-PG • 8:00-9:00", and with an empty start the
        // bullet is skipped so only the time shows.
        val builder = StringBuilder(
            ClientUtils.getLanguageSuffix(details) + MetadataFormatter.format(details, "{parental_guidance_rating}")
        )
        val upcoming = item.upcomingContent
        if (upcoming != null) {
            val startEndTime = TokenTranslationMaps.translate(upcoming, "upcoming_start_end_time")
            if (StringUtils.isNotEmpty(startEndTime)) {
                if (StringUtils.isNotEmpty(builder.toString())) {
                    builder.append(" \u2022 ")
                }
                builder.append(startEndTime)
            }
        }
        // An empty line sets the view to GONE so it takes no layout space.
        if (StringUtils.isNotEmpty(builder.toString())) {
            metadataView.visibility = View.VISIBLE
            metadataView.text = builder.toString()
        } else {
            metadataView.visibility = View.GONE
        }
        val programId = details.programId
        // An active recording takes precedence over an existing recording id; the two values are
        // drawable resource ids and -1 means no icon.
        val recordingIcon = if (RecordingUtils.isRecording(programId, null)) {
            2131231525
        } else if (StringUtils.isNotBlank(RecordingUtils.findRecordingId(programId))) {
            2131231237
        } else {
            -1
        }
        if (recordingIcon != -1) {
            metadataView.setCompoundDrawablesWithIntrinsicBounds(0, 0, recordingIcon, 0)
            metadataView.compoundDrawablePadding = metadataView.context.resources.getDimension(2131165643).toInt()
        } else {
            // Resets the end drawable so no icon from an earlier bind of this view remains.
            metadataView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
        }
        val logoView = holder.logoView()
        val logoBinder = target as LogoBinder
        // Short-circuit order: an existing logo stops all loading, then the channel logo, then the
        // network logo, and the fallback title is shown only when both loaders return false.
        if (!LogoBinder.hasLogo(logoView) && !logoBinder.loadChannelLogo(logoView, content) && !logoBinder.loadNetworkLogo(logoView, content)) {
            logoBinder.showFallback(holder.fallbackTitleView(), content, holder.fallbackContainer())
        }
        ProgressBinder().bind(holder, content)
        // The badge view is optional on this holder; a null badge URL hides it instead of loading.
        if (holder.badgeView() != null) {
            val badgeView = holder.badgeView()
            val badgeUrl = BadgeLoader.badgeUrl(item.content)
            if (badgeUrl == null) {
                badgeView.visibility = View.GONE
            } else {
                BadgeLoader.load(badgeUrl, badgeView, holder.badgeSize())
            }
        }
    }

    /**
     * [bindContent] for a phone series row (app.ui.handlers.RecordingRowPresenter, its only
     * caller): the title with its language suffix, the rating line (with the upcoming airing
     * time, as the details card's metadata line), the description in the row's body and the channel or network logo on
     * the row icon.
     */
    fun bindContent(holder: SeriesRowHolder, item: DetailsItem) {
        val content = item.content!!
        holder.title().text = content.title + ClientUtils.getLangCodeSuffix(content)
        val ratingView = holder.rating()
        if (ratingView != null) {
            val builder = StringBuilder(ClientUtils.getLanguageSuffix(content) + MetadataFormatter.format(content, "{parental_guidance_rating}"))
            val upcoming = item.upcomingContent
            if (upcoming != null) {
                val startEndTime = TokenTranslationMaps.translate(upcoming, "upcoming_start_end_time")
                if (StringUtils.isNotEmpty(startEndTime)) {
                    if (builder.isNotEmpty()) {
                        builder.append(" \u2022 ")
                    }
                    builder.append(startEndTime)
                }
            }
            // Unlike the details card, the text is assigned even when the line is empty and the
            // view is hidden.
            ratingView.visibility = if (builder.isNotEmpty()) View.VISIBLE else View.GONE
            ratingView.text = builder.toString()
        }
        // A holder without a body view skips the description.
        holder.body()?.text = TokenTranslationMaps.translate(content, "description")
        val logoView = holder.icon()
        if (logoView != null) {
            val logoBinder = target as LogoBinder
            // No fallback title here: when neither loader succeeds the icon is left as it is.
            if (!LogoBinder.hasLogo(logoView) && !logoBinder.loadChannelLogo(logoView, content)) {
                logoBinder.loadNetworkLogo(logoView, content)
            }
        }
    }

    /**
     * Builds a Leanback row for one carousel: a presenter chosen by layout type, items capped by
     * config, an optional See More action and an optional title header; the row class follows the
     * featured and wide checks.
     */
    fun createCarouselRow(carouselData: PCDCarouselData, recordButtonPresenter: TvRecordButtonPresenter): ListRow {
        val items = carouselData.contentDataList
        val rowType = RowUtils.getLayoutType(carouselData.template)
        // Layout type 2 counts as featured and 9 as wide; featured is a var because a poster can
        // upgrade a default row below.
        var featured = rowType == 2
        val wide = rowType == 9
        var adapter = ArrayObjectAdapter(getCardPresenter(rowType, recordButtonPresenter, carouselData))
        // This cap applies to every row type, not only featured rows.
        val maxItems = AppManager.dependencies.getClientConfig().getInt("max_items_in_featured_row")
        for (data in items) {
            // a poster in a default row turns the whole row into a featured one
            if (!featured && rowType == 0 && ImageUrls.find(data, "poster") != null) {
                // The items already added are copied into a new adapter using the type 2
                // presenter, so earlier items also render as featured cards.
                val previous = adapter
                adapter = ArrayObjectAdapter(getCardPresenter(2, recordButtonPresenter, carouselData))
                adapter.addAll(0, previous.unmodifiableList<Any>())
                featured = true
            }
            adapter.add(data)
            // The check follows the add, so with a cap of 0 one item is still added; with a cap of
            // 10 and 15 items the loop stops after the tenth.
            if (adapter.size() >= maxItems) {
                break
            }
        }
        // hasMore compares the source list with the cap, so with 15 items and a cap of 10 a See
        // More action is added as an eleventh entry when seeMore is set.
        val hasMore = items.size > maxItems
        if (carouselData.seeMore && hasMore) {
            adapter.add(ContentDataMapper.createActionItem(AppManager.dependencies.getLocalizedStrings().getString(2132018112), "See More"))
        }
        val header = if (carouselData.showTitle) {
            CarouselHeader(carouselData.title, 0)
        } else {
            null
        }
        // Featured takes precedence over wide; a default row upgraded by a poster also becomes a
        // FeaturedListRow.
        return if (featured) FeaturedListRow(header, adapter) else if (wide) WideListRow(header, adapter) else ListRow(header, adapter)
    }

    /**
     * Caches one CardPresenter per rowType in the target SparseArray; the highlight flag and
     * record button presenter of the first call for a type stay in effect for every later carousel
     * of that type.
     */
    fun getCardPresenter(rowType: Int, recordButtonPresenter: TvRecordButtonPresenter, carouselData: PCDCarouselData): CardPresenter {
        val presenters = target as SparseArray<CardPresenter>
        if (presenters.get(rowType) == null) {
            val config = CardPresenterConfig(rowType)
            if (carouselData.highlight) {
                config.highlight = true
            }
            config.tvRecordButtonPresenter = recordButtonPresenter
            config.recordButtonEnabled = true
            presenters.put(rowType, CardPresenter(config))
        }
        return presenters.get(rowType)
    }

    /**
     * Returns the file's text, or "{}" when it cannot be read; one fixed path is read through
     * AssetLoader and any other name is opened from the app's assets.
     */
    fun readClientConfig(fileName: String): String {
        AppManager.getContext()
        ReentrantReadWriteLock()
        ReentrantLock()
        var config = "{}"
        if (fileName == "/data/vendor/mobi/chameleon/assets/client_config.json") {
            val context = AppManager.getContext()
            val content = AssetLoader(context).readAsset(fileName)
            if (content != null) {
                config = content
            }
        } else {
            val context = AppManager.getContext()
            val tag = ClientConfigLog.TAG
            Logger.getInstance().debug(tag, "Loading local Client Config file: {}", fileName)
            val content: String? = try {
                // use closes the stream and the reader even when reading throws.
                context.assets.open(fileName).use { stream ->
                    BufferedReader(InputStreamReader(stream)).use { reader ->
                        val builder = StringBuilder()
                        while (true) {
                            // readLine drops line breaks and nothing is put back, so
                            // "{\n\"a\":1\n}" is returned as "{\"a\":1}".
                            val line = reader.readLine() ?: break
                            builder.append(line)
                        }
                        Logger.getInstance().debug(tag, "Local Client Config loaded! File: {}", fileName)
                        builder.toString()
                    }
                }
            } catch (e: IOException) {
                // The IOException is logged and null is returned, leaving the default config in
                // place.
                Logger.getInstance().error(tag, "Can't read client config file: {}, error: {}", fileName, e)
                null
            }
            if (content != null) {
                config = content
            }
        }
        return config
    }

    /**
     * Kinds other than 23 treat target as a SettingsFragment: progress is shown on subscribe and
     * hidden on completion or error.
     */
    override fun onComplete() {
        when (kind) {
            23 -> {}
            else -> (target as SettingsFragment).hideProgress()
        }
    }

    /**
     * Kind 23 only logs under the deeplink handler's tag; other kinds hide progress and log a
     * logout failure.
     */
    override fun onError(e: Throwable) {
        when (kind) {
            23 -> Logger.getInstance().error((target as DeeplinkHandler).tag, "Deeplink failed with error: $e")
            else -> {
                (target as SettingsFragment).hideProgress()
                Logger.getInstance().error("ProfileMenuFragment", "Failed to logout with error$e")
            }
        }
    }

    override fun onSubscribe(d: Disposable) {
        when (kind) {
            23 -> {}
            else -> (target as SettingsFragment).showProgress()
        }
    }

    companion object {
        /** [bindGenre] for a phone series row (RecordingRowPresenter, its only caller): the genre on its subtitle line. */
        @JvmStatic
        fun bindGenre(holder: SeriesRowHolder, item: DetailsItem) {
            // A holder without a subtitle view is left untouched.
            val genreView = holder.subtitle() ?: return
            val content = item.content
            // Null content yields no genre, which hides the view.
            val genre = if (content == null) null else TokenTranslationMaps.translate(content, "genre")
            if (StringUtils.isNotEmpty(genre)) {
                genreView.visibility = View.VISIBLE
                genreView.text = genre
            } else {
                genreView.visibility = View.GONE
            }
        }

        @JvmStatic
        fun bindGenre(holder: DetailsViewHolder, item: DetailsItem) {
            val content = item.content
            val genreView = holder.genreView()
            // Null content hides the genre view before any lookup.
            if (content == null) {
                genreView.visibility = View.GONE
                return
            }
            val genre = TokenTranslationMaps.translate(content, "genre")
            if (StringUtils.isNotEmpty(genre)) {
                genreView.visibility = View.VISIBLE
                genreView.text = genre
            } else {
                genreView.visibility = View.GONE
            }
        }
    }
}
