/*
 * Shows the details page for a series or a single episode as a RecyclerView of module items. Slot
 * 0 holds the details module, slot 1 can hold the season selector, and episode rows start at index
 * 2, with the series list appended last. initializePage builds a ContentRequest and hands it to a
 * ContentPresenter, which answers through the listener callbacks here: showContent,
 * onEpisodeLoaded, addRelatedSection, onSectionsLoaded and onItemsLoaded. Every one of them edits
 * the shared `items` list and then notifies `adapter`, so onCreate must create both before any
 * load starts. Taps inside modules come back through onAction as integer codes.
 */
package com.symerex.client.connect.mobile.details

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import app.browse.SwitchRunnable
import sections.ContentWrapper
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.ContentLabels
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.connect.core.util.FrescoImage
import com.symerex.client.connect.core.util.ContentImages
import com.symerex.client.connect.core.util.LruCache
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.rest.RestUtil
import com.symerex.client.util.StringUtils
import app.deeplink2.DeepLinkBuilder
import app.details2.DismissHandler
import app.details2.PlaybackActivity
import app.error.ErrorDialog
import episodeinfo.EpisodeInfoFormatter
import app.errors2.RequestTag
import app.disk.LocalizedStrings
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import app.series.EpisodeContent
import app.series.EpisodeLists
import app.series.SeasonProvider
import app.series.SeriesContent
import modules.EpisodeListLoader
import modules.ModuleAdapter
import modules.ModuleCallbacks
import modules.ModuleItem
import app.overlay.InfoOverlayManager
import pagedata.ContentLoadListener
import pagedata.ContentLoadListenerHelper
import pagedata.ContentPresenter
import pagedata.ContentRequest
import presenters.ContentClickHandler
import app.ui.handlers.ContentRowPresenter
import presenters.ItemClickHandler
import app.ui.handlers.RecordingRowPresenter
import rows.EpisodeRowPresenter
import rows.EpisodeRowSource
import app.profile.UiActionRunnable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.seasons.SeasonItem
import sections.SeasonItemFactory
import io.reactivex.rxjava3.disposables.Disposable as SubscriptionHandle
import app.aggregator.TaskDispatcher
import java.util.ArrayList

open class SeriesEpisodeDetailsActivity : PlaybackActivity(), ContentLoadListener, ModuleCallbacks {
    companion object {
        const val DEFAULT_INDEX = 0
    }

    /**
     * On tablets the header image is taken from the details row: the poster if it is visible,
     * otherwise the thumbnail, otherwise null. Progress bounds are then set only when some
     * progress bar target exists, from the min and max duration of the current content.
     */
    final override fun updateImageBounds() {
        val contentData = contentData

        if (AppManager.isTablet()) {
            val section = detailsSection
            if (section != null) {
                val holder = section.viewHolder
                headerImage = when {
                    holder.posterImage.visibility == View.VISIBLE -> holder.posterImage
                    holder.thumbnailView.visibility == View.VISIBLE -> holder.thumbnailView
                    else -> null
                }
                progressBarTarget = holder.progressBar
            }
        }

        if (progressBarTarget != null) {
            val (min, max) = ClientUtils.getMediaDurationMs(contentData)
            setProgressBounds(min, max)
        }
    }

    /**
     * Returns an empty name while no content is loaded yet, so a screen view logged before loading
     * carries no page name.
     */
    final override fun getScreenName(): String {
        val contentData = contentData
        return when {
            contentData == null -> ""
            // A series item is the series page; every other item is an episode page.
            contentData.type == ContentData.Type.SERIES -> "Series Details"
            else -> "Episode Details"
        }
    }

    /**
     * Presenter of the episode details row, set by onEpisodeLoaded; showContent sets it to null
     * again. updateImageBounds reads the header views from it.
     */
    var detailsSection: ContentRowPresenter? = null
    /**
     * Backing list of the adapter. Index 0 is the details module; the other methods insert at
     * fixed indices relative to it.
     */
    var items: ArrayList<ModuleItem<*, *>>? = null
    var adapter: ModuleAdapter<*>? = null

    /**
     * The request from the last initializePage. onAction code 1 and the Up button read its
     * seriesContent to go back to the series view.
     */
    var detailsRequest: ContentRequest? = null
    /**
     * Loads the page and reports back through this activity's listener methods.
     */
    var presenter: ContentPresenter? = null

    /**
     * API request to fetch page data
     */
    var disposable: SubscriptionHandle? = null

    /**
     * Strings for section titles such as the upcoming and series headings.
     */
    val localizedStrings: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()

    val imageCache = LruCache(375)

    /**
     * The adapter wraps the same list instance as `items`, so later edits to `items` only need an
     * adapter notification. Automatic screen logging is turned off because showContent and
     * onEpisodeLoaded log the screen themselves once the content is known.
     */
    public final override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_series_episode_details)
        super.setupToolbar()
        setActionBarTitle("")

        recyclerView.layoutManager = LinearLayoutManager(applicationContext)
        items = ArrayList()
        adapter = ModuleAdapter(items!!, this)
        recyclerView.adapter = adapter
        mDisableAutomaticScreenLogging = true

        presenter = ContentPresenter()
        presenter!!.listener = this
    }

    public final override fun onResume() {
        super.onResume()
        // Rebinds every row on return, so rows showing state that may have changed while the page
        // was hidden are redrawn.
        refreshUI(null)
    }

    public final override fun onDestroy() {
        super.onDestroy()
        // Cancels the page load subscription, so no load result reaches this activity after it is
        // destroyed.
        disposable?.dispose()
    }

    final override fun setActionBarTitle(title: String?) {
        // The header is reset and the bar is shown with no Up arrow and an empty title.
        resetHeader()
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.show()
            actionBar.setDisplayHomeAsUpEnabled(false)
            actionBar.setTitle("")
        }
    }

    final override fun refreshUI(type: String?) {
        adapter?.notifyDataSetChanged()
    }

    /**
     * Initialize the page
     */
    final override fun initializePage() {
        // Because of short-circuiting, a null content skips the view model check and always starts
        // a load. Otherwise the page reloads only when playback is not meant to start at once.
        val content = contentData
        val model = viewModel

        if (content == null || !model!!.shouldStartPlaybackImmediately) {
            // Rows from an earlier load are cleared first, so the new results are not added next
            // to stale ones.
            if (!items!!.isEmpty()) {
                items!!.clear()
                refreshUI(null)
            }

            AppLogger.getInstance().log("SeriesEpisodeDetailsActivity",
                    "Initialize Series/Episode page with refId={}, refType={}", refId, refType)

            profileId = AppManager.dependencies.getProfileManager().activeProfileId

            val request = ContentRequest(refId, refType, sharedId, profileId)
            detailsRequest = request
            val contentPresenter = presenter!!
            contentPresenter.request = request

            // The page source path can only be taken when content is null and the view model asks
            // for immediate playback. It loads on the IO scheduler and delivers on the main
            // thread. In every other case the presenter's own load is used. Either way the
            // subscription is kept so onDestroy can dispose it.
            disposable = when {
                model!!.shouldStartPlaybackImmediately -> {
                    val pageLoad = request.createPageSource().also { request.pageSource = it }.load()
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                    val errorHandler = SwitchRunnable(contentPresenter, 24)
                    pageLoad.listen(ContentLoadListenerHelper(contentPresenter, 0), errorHandler)
                }
                else -> contentPresenter.load()
            }
        }
    }

    final override fun showError(e: Throwable) {
        // With no diagnostic code the dialog details stay empty. With one, a "NET" request tag
        // records the error and its key becomes the details text. The dialog can be cancelled and
        // offers a retry back to this activity.
        val diagnosticCode = RestUtil.diagnosticCode(e)
        val tag: String
        if (diagnosticCode == null) {
            tag = ""
        } else {
            val requestTag = RequestTag("NET")
            requestTag.sequence = diagnosticCode
            requestTag.recordError(e)
            tag = requestTag.buildKey()
        }
        val errorDialog = ErrorDialog.Builder("Failed to load page with error: " + e)
        errorDialog.setDetails(tag)
        errorDialog.setCancelable()
        errorDialog.setRetry(this)
        errorDialog.dismissHandler = DismissHandler(this, 1)
        errorDialog.show()
    }

    /**
     * Update the list of modules
     */
    fun replaceOrAddSection(module: ModuleItem<*, *>) {
        // When a module already sits in slot 0 it is replaced and reported as a removal followed
        // by an insertion at 0. The list then scrolls to position 1 and posts a follow-up UI
        // action 25 ms later. On an empty list the module is simply appended as the first entry.
        if (!items!!.isEmpty()) {
            // The section already exists, so replace it
            items!![DEFAULT_INDEX] = module
            adapter!!.notifyItemRangeRemoved(DEFAULT_INDEX, 1)
            adapter!!.notifyItemInserted(DEFAULT_INDEX)

            recyclerView.scrollToPosition(DEFAULT_INDEX + 1)
            recyclerView.postDelayed(UiActionRunnable(this, 9), 25)
        } else {
            // The section doesn't exist, so add it
            items!!.add(module)
            adapter!!.notifyDataSetChanged()
        }
    }

    fun openDeepLink() {
        // Opens the landing page at the base URL plus the landing REST root with isDeepLink=false.
        // FLAG_ACTIVITY_CLEAR_TOP is passed so the back stack above the landing page is cleared.
        DeepLinkBuilder.openLink(this,
                DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(R.string.landing_page_rest_root) + "?isDeepLink=false",
                intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), null)
    }

    /**
     * Insert a row for the given provider
     */
    fun insertSection(index: Int, title: String?, items: ArrayList<ContentData>) {
        // An empty list adds nothing. onSectionsLoaded relies on this when choosing the index for
        // the upcoming row.
        if (StringUtils.isEmpty(items)) {
            return
        }

        val presenter = ContentRowPresenter()
        presenter.callback = this
        presenter.binder = EpisodeInfoFormatter()
        presenter.recordingsHelper = recordingsPresenterProvider

        // Each ContentData is wrapped as EpisodeContent for the row's loader. The parameter
        // `items` shadows the field, which is why the insert below goes through `this.items`.
        val episodes = ArrayList<EpisodeContent>()
        for (data in items) {
            episodes.add(EpisodeContent(data))
        }

        val row = EpisodeRowPresenter.ContentRequestTag(0)
        row.title = title
        row.loader = EpisodeListLoader(this, presenter, episodes)

        val module = ModuleItem(row, EpisodeRowPresenter())
        this.items!!.add(index, module)
        adapter!!.notifyItemInserted(index)
    }

    /**
     * Exposes the current content to callers through the listener interface.
     */
    final override fun getContentData(): Any? = contentData

    final override fun showContent(content: SeriesContent) {
        // Header images are loaded before contentData is replaced, straight from the new series
        // content and only when it is non-null.
        content.content?.let(::loadHeaderImages)

        contentData = content.content
        AppLogger.getInstance().tracker.updateContentData(contentData)
        logScreenView(getScreenName())

        val recordingHelper = recordingsPresenterProvider

        val handler = ContentClickHandler()
        handler.binder = TaskDispatcher(29)
        handler.recordingsProvider = recordingHelper

        val module = ModuleItem(content, handler)
        // Clearing detailsSection means updateImageBounds keeps its previous header views while
        // the series module is shown.
        detailsSection = null
        replaceOrAddSection(module)
    }

    fun loadHeaderImages(content: ContentData) {
        // Header art is only drawn on mobile. The network logo is hidden first and shown again
        // only when a network name resolves, so a logo left from earlier content does not stay on
        // screen.
        if (!AppManager.isMobile()) {
            return
        }

        networkLogoView.visibility = View.GONE
        val networkName = ContentLabels.resolve(content)

        if (StringUtils.isNotEmpty(networkName)) {
            networkLogoView.visibility = View.VISIBLE
            ContentLabels.resolveApply(networkName, networkLogoView, "info_module_network_logo")
        }

        // Image choice goes in order: a "wallpaper" image with 16:9 placeholders, then the
        // content's own imageId, then a "poster" image with 4:3 placeholders. If none exists the
        // header keeps its current visibility. The poster path does not use imageCache.
        val backgroundImage = ContentImages.findImage(content, "wallpaper")

        if (backgroundImage != null) {
            headerImage.visibility = View.VISIBLE
            val builder = FrescoImage.Builder(headerImage)
            builder.setImage(backgroundImage)
            builder.setPlaceholder(R.drawable.placeholder_16_9, R.drawable.placeholder_16_9_small)
            builder.aspect = FrescoImage.ImageAspect.WALLPAPER
            builder.cache = imageCache
            builder.load()
        } else if (StringUtils.isNotEmpty(content.imageId)) {
            headerImage.visibility = View.VISIBLE
            val builder = FrescoImage.Builder(headerImage)
            builder.setContent(content)
            builder.setPlaceholder(R.drawable.placeholder_4_3, R.drawable.placeholder_4_3_small)
            builder.cache = imageCache
            builder.load()
        } else {
            val contentImage = ContentImages.findImage(content, "poster")
            if (contentImage != null) {
                headerImage.visibility = View.VISIBLE
                val builder = FrescoImage.Builder(headerImage)
                builder.setImage(contentImage)
                builder.setPlaceholder(R.drawable.placeholder_4_3, R.drawable.placeholder_4_3_small)
                builder.load()
            }
        }
    }

    final override fun addRelatedSection(seasonProvider: SeasonProvider, episodeList: EpisodeLists?) {
        // The season selector is inserted at index 1, just under the details module, and only when
        // the episode lists exist and at least one of them is non-empty.
        if (episodeList != null &&
                (StringUtils.isNotEmpty(episodeList.upcomingEpisodes) ||
                        StringUtils.isNotEmpty(episodeList.playableEpisodes))) {
            val handler = ItemClickHandler()
            handler.callbacks = this
            val module = ModuleItem(seasonProvider, handler)
            this.items!!.add(1, module)
            adapter!!.notifyItemInserted(1)
        }
    }

    final override fun onDataRefreshed(contentData: ContentData) {
        // The refreshed content also becomes the view model's content to play before headers and
        // sections are reloaded.
        this.contentData = contentData
        viewModel!!.setContentToPlay(contentData)
        loadHeaderImagesAndSections()
    }

    final override fun onSectionsLoaded(episodeList: EpisodeLists?, message: String?) {
        // Before new episode rows are added, rows from the previous season are removed.
        setLoading(false)

        // Remove the episode rows shown for the previous selection
        if (StringUtils.isNotEmpty(items)) {
            // On mobile, every item after index 0 whose data is an EpisodeContent or a String
            // heading is collected and removed together.
            if (AppManager.isMobile()) {
                val contentList = ArrayList<ModuleItem<*, *>>()
                if (items!!.size > 1) {
                    for (i in 1 until items!!.size) {
                        val item = items!![i]
                        if (item.infoData is EpisodeContent || item.infoData is String) {
                            contentList.add(item)
                        }
                    }
                }
                if (!contentList.isEmpty()) {
                    items!!.removeAll(contentList)
                    adapter!!.notifyItemRangeRemoved(2, contentList.size)
                }
            } else {
                // On other devices the loop walks from the end down to index 2 and removes row
                // sections one by one. Walking backwards keeps the indices still to be checked
                // valid after each removal. For size 5 it checks indices 4, 3 and 2.
                for (i in items!!.size downTo 3) {
                    if (items!![i - 1].infoData is EpisodeRowPresenter.ContentRequestTag) {
                        items!!.removeAt(i - 1)
                        adapter!!.notifyItemRangeRemoved(i - 1, 1)
                    }
                }
            }
        }

        // A null list and a list with no playable and no upcoming episodes end the same way:
        // loading stops, old rows are gone and nothing is added.
        if (episodeList == null) {
            AppLogger.getInstance().log("SeriesEpisodeDetailsActivity", "No episodes available.")
            return
        }

        val playableEpisodes = episodeList.playableEpisodes
        val upcomingEpisodes = episodeList.upcomingEpisodes

        if (playableEpisodes.isEmpty() && upcomingEpisodes.isEmpty()) {
            AppLogger.getInstance().log("SeriesEpisodeDetailsActivity", "No episodes available.")
            return
        }

        // On mobile each episode becomes its own module. Playable episodes come first, then an
        // "upcoming" heading row only if upcoming episodes exist, then the upcoming episodes. All
        // of them are inserted together from index 2, below the details module and the season
        // selector.
        if (AppManager.isMobile()) {
            val modulesList = ArrayList<ModuleItem<*, *>>()
            for (data in playableEpisodes) {
                val epiContentItem = EpisodeContent(data)
                val handler = ContentRowPresenter()
                handler.callback = this
                handler.binder = EpisodeInfoFormatter()
                handler.recordingsHelper = recordingsPresenterProvider
                modulesList.add(ModuleItem(epiContentItem, handler))
            }

            if (AppManager.isMobile() && StringUtils.isNotEmpty(upcomingEpisodes)) {
                val sec = localizedStrings.getString(R.string.section_upcoming)
                val provider = EpisodeRowSource()
                modulesList.add(ModuleItem(sec, provider))
            }

            for (data in upcomingEpisodes) {
                val epiContentItem = EpisodeContent(data)
                val handler = ContentRowPresenter()
                handler.callback = this
                handler.binder = EpisodeInfoFormatter()
                handler.recordingsHelper = recordingsPresenterProvider
                modulesList.add(ModuleItem(epiContentItem, handler))
            }
            items!!.addAll(DEFAULT_INDEX + 2, modulesList)
            adapter!!.notifyItemRangeInserted(DEFAULT_INDEX + 2, modulesList.size)
            return
        }

        // Episodes
        insertSection(2, "", ArrayList(playableEpisodes))

        // Upcoming episodes
        val upcomingList = ArrayList(upcomingEpisodes)
        val sec = localizedStrings.getString(R.string.section_upcoming)
        // The upcoming section goes to index 3 only when a playable section was inserted at 2.
        // insertSection skips empty lists, so with no playable episodes the upcoming section takes
        // index 2 itself.
        val index = if (StringUtils.isNotEmpty(playableEpisodes)) 3 else 2
        insertSection(index, sec, upcomingList)
    }

    final override fun onEpisodeLoaded(episodeContent: EpisodeContent) {
        // The loading indicator is cleared here only when the page was not opened for a series. A
        // series page clears it elsewhere, such as in onSectionsLoaded or onItemsLoaded.
        if ("series" != refType) {
            setLoading(false)
        }

        contentData = episodeContent.episode
        AppLogger.getInstance().tracker.updateContentData(contentData)
        logScreenView(getScreenName())

        val recordingHelper = recordingsPresenterProvider
        val recordingPresenter = ContentRowPresenter()
        recordingPresenter.binder = EpisodeInfoFormatter()
        recordingPresenter.recordingsHelper = recordingHelper
        // Kept as detailsSection so updateImageBounds can take the header views from this
        // episode's row.
        detailsSection = recordingPresenter

        val module = ModuleItem(episodeContent, recordingPresenter)
        replaceOrAddSection(module)

        loadHeaderImages(contentData)
        loadHeaderImagesAndSections()
    }

    /**
     * A non-empty list is appended as the last module, a series list with "view all" enabled and
     * tied to sharedId. An empty list only clears the loading state.
     */
    final override fun onItemsLoaded(items: List<ContentData>) {
        setLoading(false)

        if (StringUtils.isNotEmpty(items)) {
            val title = localizedStrings.getString(R.string.section_series_title)
            val provider = SeasonItemFactory(title, "", "", items, "")
            provider.showViewAll = true
            provider.seriesId = sharedId

            val module = ModuleItem(provider, ContentWrapper<ContentData>())
            this.items!!.add(module)
            adapter!!.notifyItemInserted(this.items!!.size - 1)
        }
    }

    /** [onAction] under the name the season list's touch listener (TouchItemListener) and nav.ClickHandler kind 2 call it by. */
    fun handleAction(action: Int, data: Any?) = onAction(action, data)

    final override fun onAction(action: Int, data: Any?) {
        // Code 1 returns to the series content. Code 2 opens another item in place. Code 3 loads a
        // season. Code 4 shows the info overlay. Code 5 plays the item. Any other code is ignored.
        // Codes 2, 4 and 5 cast `data` to ContentData, so any other type throws.
        when (action) {
            1 -> {
                if (AppManager.isMobile()) {
                    // On mobile the progress bar target must already be set, or this throws.
                    progressBarTarget!!.visibility = View.GONE
                }
                showContent(detailsRequest!!.seriesContent)
            }
            2 -> {
                // Code 2 stops current playback, points refId and refType at the chosen content
                // and asks the presenter to load its details.
                val fragment = playbackLayoutController?.fragment
                fragment?.stopPlayback()

                val content = data as ContentData
                refId = content.id
                refType = content.refType
                presenter!!.loadDetails(content)
            }
            3 -> {
                val seasonItem = data as SeasonItem?
                if (seasonItem != null && !seasonItem.selected) {
                    setLoading(true)
                    presenter!!.loadSeasons(seasonItem.seasonNumber)
                }
            }
            4 -> {
                val contentData = data as ContentData
                // The overlay is anchored on the carousel content view of this layout.
                InfoOverlayManager.instance.showInfoOverlay(this, contentData, findViewById<View>(R.id.item_carousel_content))
            }
            5 -> {
                // The chosen item becomes contentData before playback, so later screen names and
                // Up navigation use it.
                contentData = data as ContentData
                PlaybackFlow.playContent(
                        this,
                        contentData,
                        null,
                        false
                )
            }
            else -> {
            }
        }
    }

    final override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Respond to the action bar's Up/Home button
        when (item.itemId) {
            // Up from a series page, or while no content is loaded, opens the landing page. Up
            // from an episode shows the series content of the current request.
            android.R.id.home -> {
                val contentData = contentData
                if (contentData != null) {
                    if (contentData.type == ContentData.Type.SERIES) {
                        openDeepLink()
                    } else {
                        showContent(detailsRequest!!.seriesContent)
                    }
                } else {
                    openDeepLink()
                }
            }
        }
        // Returns true for every menu item, including items other than Up, so none of them reach
        // the default handling.
        return true
    }
}
