/*
 * Lists guide programs for the selected filter in batches. A ProgramGuideLoader, built in
 * onCreateView, publishes TimeWindow batches on its windows stream. onResume subscribes and
 * receives them on the main thread. Each non-empty window is appended to a flat list as a String
 * title followed by its ContentData programs, and scrolling to the end asks the loader for the
 * next batch. The loader reports progress through showLoading and hideLoading, and completion of
 * the stream decides between the list and an empty-category message. onCreateView must run before
 * onResume, which dereferences the loader with !!.
 */
package com.symerex.client.connect.mobile.epg.filter

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.filter.ContentCardBinder
import app.epg.filter.TextFilterBinder
import app.epg.programs.ProgramGuideLoader
import app.epg.programs.TimeWindow
import app.error.ErrorDialog.Builder as ErrorDialogBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.rest.retry.RetryPolicyRegistry
import com.symerex.client.connect.core.util.ImmutableMap
import com.symerex.client.connect.mobile.R
import com.symerex.client.util.NetworkUtil
import io.reactivex.rxjava3.core.BackpressureStrategy
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import recycler.ItemListAdapter

class EPGFilterListFragment : Fragment(), ProgramGuideLoader.ProgramLoaderView {

    /**
     * Lets showLoading and hideLoading touch the progress bar on the main thread, whichever thread
     * the loader calls them from.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var disposable: Disposable? = null
    /**
     * Keeps the first batch from being requested again when the fragment resumes a second time;
     * within this fragment, later batches are requested by the scroll listener.
     */
    private var initialLoadStarted = false

    /**
     * Mixed list shared with the adapter: String window titles interleaved with ContentData
     * programs, each routed to a binder by its class in onViewCreated.
     */
    private val items = ArrayList<Any>()
    private val epgManager = EpgStateHolder.getInstance()
    private var presenter: ProgramGuideLoader? = null
    private val stringProvider = AppManager.dependencies.getLocalizedStrings()

    private lateinit var recyclerView: RecyclerView
    private lateinit var adapter: ItemListAdapter
    lateinit var progressBar: ProgressBar
    lateinit var filterNoDataView : TextView


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val configService = AppManager.dependencies.getEpgDmaManager()
        val contentService = AppManager.dependencies.getEpgRepository()
        presenter = ProgramGuideLoader(epgManager, this, configService, contentService)
        return LayoutInflater.from(container?.context).inflate(R.layout.epg_filter_fragment, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        recyclerView.clearOnScrollListeners()
        disposable?.dispose()
    }

    override fun onResume() {
        super.onResume()
        if (!NetworkUtil.isNetworkAvailable(context)) {
            AppLogger.getInstance().debug("NET003DEBUG", "EPGFilterListFragment onResume() network not available")
            AppLogger.getInstance().debug("NET003DEBUG", "showNetworkErrorDialog")
            ErrorDialogBuilder("No network available").apply {
                setContext(context)
                show()
            }
            return
        }
        // Drops the subscription from an earlier resume so only one observer appends windows to
        // the list.
        disposable?.dispose()
        presenter!!
            .windows
            .toFlowable(BackpressureStrategy.BUFFER)
            .toObservable()
            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Observer<TimeWindow> {

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }
                override fun onError(e: Throwable) {
                    AppLogger.getInstance().error(TAG, "Error loading Data. " + e, *arrayOfNulls<Any>(0))
                    AppLogger.getInstance().debug("NET003DEBUG", "error thrown during EPGFilterListFragment data fetch: {}, network available: {}", e, NetworkUtil.isNetworkAvailable(context))
                    // Closing the dialog triggers back navigation, leaving the screen after a
                    // failed load.
                    ErrorDialogBuilder("EPGFilterListFragment data load error: " + e).apply {
                        setOnCloseAction { activity?.onBackPressedDispatcher?.onBackPressed() }
                        setContext(context)
                        show()
                    }
                }
                override fun onComplete() {
                    updateEmptyState()
                }
                override fun onNext(window: TimeWindow) {
                    // Windows with no programs are skipped, so no title appears without programs
                    // under it. Example: with 5 items and a window of 3 programs, the title lands
                    // at 5 and the programs at 6 to 8, and the adapter is told of 4 inserts
                    // starting at 5.
                    if(window.programs.isNotEmpty()) {
                        val oldSize = items.size
                        items.add(window.title)
                        items.addAll(window.programs)
                        adapter.notifyItemRangeInserted(oldSize, window.programs.size + 1)
                    }
                }
            })

        if (!initialLoadStarted) {
            initialLoadStarted = true
            presenter?.loadNextBatch()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById(R.id.list)
        progressBar = view.findViewById(R.id.filterScreen_progressBar)
        filterNoDataView = view.findViewById(R.id.filterNoDataView)

        val context = context
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.setLayoutManager(layoutManager)

        val viewProducer = RetryPolicyRegistry(1)
        viewProducer.binders[ContentData::class.java] = ContentCardBinder(ContentDataConverter())
        viewProducer.binders[String::class.java] = TextFilterBinder()
        adapter = ItemListAdapter(items, activity, viewProducer)
        recyclerView.adapter = adapter
        // Each scroll that leaves the last item fully visible requests another batch from the
        // loader.
        recyclerView.addOnScrollListener(ScrollEndListener { presenter?.loadNextBatch() })
    }

    override fun showLoading() {
        handler.post { progressBar.visibility = View.VISIBLE }
    }

    override fun hideLoading() {
        handler.post { progressBar.visibility = View.GONE }
    }

    /**
     * Runs when the windows stream completes. With nothing loaded, it hides the spinner and the
     * list and shows the CategoryEmpty text, with the {CATEGORY} placeholder filled from the
     * filter's display name, or an empty string when no filter is selected.
     */
    private fun updateEmptyState() {
        if (items.isEmpty()) {
            progressBar.visibility = View.GONE
            recyclerView.visibility = View.GONE
            filterNoDataView.visibility = View.VISIBLE
            val params = ImmutableMap.of(epgManager.selectedFilter?.display_name ?: "", "{CATEGORY}")
            filterNoDataView.text = stringProvider.formatWithReplacements(R.string.CategoryEmpty, params)
        } else {
            filterNoDataView.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }

    inner class ContentDataConverter { val outer get() = this@EPGFilterListFragment }

    companion object {

        private val TAG = EPGFilterListFragment::class.simpleName
    }
}
