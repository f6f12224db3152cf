package com.symerex.client.connect.mobile.details

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import app.series.MovieContent
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.recording.RecordingDialogCallbacks
import com.symerex.client.connect.core.util.ContentUtils
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.playback.PlaybackFlow
import com.symerex.client.connect.mobile.recordings.RecordingsPresenterProvider
import contentdetails.ContentDetailsActivity
import detailslist.DetailsAdapter
import detailslist.DetailsItemListener
import app.overlay.InfoOverlayManager as DescriptionDialog
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import app.deeplink2.DeepLinkBuilder
import moviedetails.MovieDetailsPresenter
import moviedetails.MovieDetailsViews
import modules.ModuleAdapter

/** This class represents the Movie Details page */
open class MovieDetailsActivity : ContentDetailsActivity(), DetailsItemListener, modules.ModuleCallbacks {

  lateinit var presenter: MovieDetailsPresenter

  @JvmField
  var adapter: DetailsAdapter<*>? = null

  @JvmField
  var items: ArrayList<Any>? = null

  final override fun getScreenName(): String {
    return "Movie Details"
  }

  lateinit var binding: MovieDetailsViews

  companion object {

    const val DEFAULT_CODE = 0
  }

  final override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_recycler)
    super.bindViews()
    // default title
    setupActionBar("")

    recyclerView.layoutManager = LinearLayoutManager(applicationContext)
    items = ArrayList()
    // The adapter wraps this same list, so clearing items in loadContent and calling refreshUI
    // changes what the adapter shows.
    adapter = DetailsAdapter(items!!, this)
    recyclerView.adapter = adapter

    // loadContent uses presenter; as a lateinit it throws if read before this assignment.
    presenter = MovieDetailsPresenter()
    presenter.view = this
    playInDetailsPage(intent)
  }

  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)
    playInDetailsPage(intent)
  }

  /**
   * A movie opened to play (PlaybackObserver's link, /details/vod/ID as its page link, with should_start_playback) plays
   * in the details page that plays it, as a recorded movie's play link (/details/recording/ID) does; a page made for it
   * closes.
   */
  private fun playInDetailsPage(intent: Intent?) {
    if (intent?.getBooleanExtra("should_start_playback", false) != true) return
    startActivity(Intent(intent).setClass(this, SeriesEpisodeDetailsActivity::class.java))
    if (intent === getIntent()) finish()
  }

  final override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (android.R.id.home == item.itemId) {
      // navigate to home
      DeepLinkBuilder.openLink(
        this,
        DeepLinkBuilder.getBaseUrl() + DeepLinkBuilder.appManager.getString(R.string.tab_home_path) + "?isDeepLink=false",
        intArrayOf(Intent.FLAG_ACTIVITY_CLEAR_TOP), null
      )
    }
    // Returns true for every item, so no selection reaches the superclass handling.
    return true
  }

  final override fun setupActionBar(title: String) {
    setupToolbar()
    val actionBar = supportActionBar
    if (actionBar != null) {
      actionBar.show()
      actionBar.setDisplayHomeAsUpEnabled(false)
      actionBar.setTitle("")
    }
  }

  final override fun loadContent() {
    // Loads only when there is no content data or the page is not marked loaded; otherwise the
    // current content stays.
    if (contentData == null || !pageState.loaded) {
      // Rows from an earlier load are cleared and the UI refreshed before the new request, so
      // stale details are not shown while loading.
      if (!items!!.isEmpty()) {
        items!!.clear()
        refreshUI(null)
      }
      AppLogger.getInstance().log("MovieDetailsActivity", "Initialize Movie page with refId={}, refType={}", refId, refType)
      val source = MovieContent(MovieContent.MovieBuilder(refId, refType))
      presenter.detailsSource = source
      val io = Schedulers.io()
      // Get the media details on the io scheduler and handle them on the main thread
      val loadDetails = source.load().subscribeOn(io).observeOn(AndroidSchedulers.mainThread())
        .doOnComplete { presenter.onDetailsLoaded() }
      val enabled: Boolean? = true
      AppManager.dependencies.getLocalizedStrings().getString(2132018634)
      if (enabled == null) {
        AppManager.dependencies.getLocalizedStrings().getString(2132018633)
      }
      // Once the details are loaded, retrieve similar content unless recommendations are hidden
      val similarContent: Completable =
        if (AppManager.dependencies.getClientConfig().getBoolean("hide_recommendation_on_details_screen")) {
          Completable.complete()
        } else {
          val observed = Single.defer { presenter.getNetwork() }
            .subscribeOn(io)
            .observeOn(AndroidSchedulers.mainThread())
          val content = observed.doOnSuccess { presenter.getContent(it) }
          val checked = content.doOnError { }
          Completable.fromSingle(checked)
        }
      // Similar content is requested only after the details step completes.
      loadDetails.andThen(similarContent)
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe { presenter.onSuccess() }
    }
  }

  final override fun updateAccessibilityFocus() {
    if (AppManager.dependencyProvider.getAccessibilityHelper().isAnnouncementEnabled()) {
      val header = binding.header
      focusView =
        when {
          // The play button wins over the locked icon; with neither visible, focusView is set to
          // null.
          header.playButton.visibility == View.VISIBLE -> header.playButton
          header.lockedIcon.visibility == View.VISIBLE -> header.lockedIcon
          else -> null
        }

      descriptionView = header.titleDescription
    }
    val data = contentData
    // The offset is applied whenever descriptionView is set, including when accessibility is off
    // and it was set earlier.
    if (descriptionView != null) {
      val offset = ContentUtils.getFocusOffset(data)
      applyFocusOffset(offset[0], offset[1])
    }
  }

  final override fun getContentItem(): Any? {
    return contentData
  }

  final override fun refreshUI(ratingUpdate: String?) {
    super.refreshUI(ratingUpdate)
    adapter?.notifyDataSetChanged()
  }

  final override fun onItemAction(position: Int, obj: Any?) {
    when (position) {
      // obj must be a non-null ContentData here, or the cast throws.
      4 -> {
        val data = obj as ContentData
        val movieDetails = findViewById<View>(R.id.movie_detail_title)
        DescriptionDialog.instance.showInfoOverlay(this, data, movieDetails)
        logScreenView("Full Movie Description")
      }
      5 -> {
        // Plays this page's contentData rather than obj; any other position is ignored.
        PlaybackFlow.playContent(
          this, contentData,
          null,
          false
        )
      }
    }
  }

  /**
   * The page's content (the source of its related-content row, CallbackDispatcher kind 13); set
   * by DeferredRunnable kind 3 once the movie is loaded.
   */
  var content: ContentData?
    get() = contentData
    set(value) {
      contentData = value
    }

  /** Rows added under the details; CallbackDispatcher kind 13 (the related-content load) is their only source. */
  @JvmField
  val rowControllers = ArrayList<rowcontrollers.RowController>()

  @JvmField
  val rowAdapter = rowcontrollers.RowsAdapter { adapter?.notifyDataSetChanged() }

  /** The page's list is hidden while its rows load. */
  fun showProgress(show: Boolean) {
    recyclerView?.visibility = if (show) View.INVISIBLE else View.VISIBLE
  }

  /** Puts the rows that are not on the page yet at the end of its list. */
  fun updateRows() {
    val list = items ?: return
    for (controller in rowControllers) {
      if (!list.contains(controller.row)) list.add(controller.row)
    }
    adapter?.notifyDataSetChanged()
  }

  // The members below are the modules version of this page as app.browse.DeferredRunnable's
  // movie-page arm (kind 3, their only user) fills it: header image, network logo, spinner and the
  // movie's module list.

  /** The page's header image (a Fresco view: the arm loads the wallpaper or channel logo into it). */
  val backgroundImage: ImageView by lazy { findViewById<ImageView>(R.id.details_header_image) }

  /** The network logo shown over the header. */
  val networkLogo: ImageView by lazy { findViewById<ImageView>(R.id.details_network_logo) }

  /** The spinner of the page: its list is hidden while the movie loads. */
  fun setLoading(loading: Boolean) {
    showProgress(loading)
  }

  /** The recording buttons of the page's modules; recording actions show their dialogs on this page. */
  val recordingsHelper: RecordingsPresenterProvider by lazy { RecordingsPresenterProvider(recordingCallbacks, this) }

  private val recordingCallbacks = object : RecordingDialogCallbacks {
    override fun showDialog(dialog: DialogFragment) {
      dialog.show(supportFragmentManager, "dialog_fragment")
    }

    override fun showSpinner() {
      setLoading(true)
    }

    override fun hideSpinner() {
      setLoading(false)
    }

    override fun showBlocking() {
      window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
      setLoading(true)
    }

    override fun hideBlocking() {
      window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
      setLoading(false)
    }

    override fun context(): Context = this@MovieDetailsActivity
  }

  /** The presenter of the movie's details module, once the movie is loaded. */
  var detailsAdapter: app.moviedetails2.RecordingItemPresenter? = null

  /** The page's modules, in order. */
  val modules = ArrayList<Any>()

  /** Shows [modules] in the page's list. */
  val modulesAdapter: ModuleAdapter<Any> by lazy {
    ModuleAdapter<Any>(modules, this).also { recyclerView.adapter = it }
  }

  /** An action on a module's row is handled as the same action on the page's list ([onItemAction]: 4 description, 5 play). */
  override fun onAction(action: Int, data: Any?) {
    onItemAction(action, data)
  }

  /** All modules are in place: the page counts as loaded and is not loaded again on resume. */
  fun onModulesLoaded() {
    pageState.loaded = true
  }
}
