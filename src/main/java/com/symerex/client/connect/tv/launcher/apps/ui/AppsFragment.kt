/*
 * Shows launchable apps in a leanback rows fragment that gets its data from the LaunchItemsManager
 * service. onCreate builds the shared rows adapter and binds to the service. onViewCreated adds a
 * child TitledBrowseFragment that displays that adapter. Once the service connects, loadApps runs
 * a deferred Single on the io scheduler and delivers its result on the main thread to
 * TaggedDispatcher(this, 7). An "APP_LIST_INVALIDATED" local broadcast starts another load.
 * onDestroy disposes the pending load, unregisters the receiver and unbinds the service.
 */
package com.symerex.client.connect.tv.launcher.apps.ui

import app.screens.PlaybackBaseFragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager as BroadcastRegistrar
import app.browse.CallbackDispatcher2
import app.browse.TitledBrowseFragment
import app.binders.TaggedDispatcher
import app.dispatch4.DispatchSupplier
import app.tv.filter.InlineRowPresenter
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.internal.functions.Functions
import app.rows.RowUtils
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.ListRow
import androidx.recyclerview.widget.RecyclerView
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.launcher.apps.LaunchItemsManager
import io.reactivex.rxjava3.internal.disposables.DisposableHelper
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.core.SingleSource
import io.reactivex.rxjava3.functions.Supplier

class AppsFragment : PlaybackBaseFragment() {

    /**
     * Set from the binder in onServiceConnected and cleared in onServiceDisconnected. While it is
     * null, loadApps does nothing.
     */
    var launchItemsManager: LaunchItemsManager? = null
    /**
     * Holds the result of bindService, so onDestroy unbinds only a binding that was made, and only
     * once.
     */
    private var isBound = false
    private val appConfig = AppManager.dependencies.clientConfig
    var rowsAdapter: ArrayObjectAdapter? = null
    private val disposables = CompositeDisposable()
    /**
     * The subscription of the latest load. Each loadApps call replaces it, so at most one load is
     * pending. It is disposed in onDestroy.
     */
    private var appsObserver: ConsumerSingleObserver<*>? = null
    /**
     * Every invalidation broadcast causes a full reload. The receiver is registered only after the
     * service connects.
     */
    private val appInvalidationReceiver: BroadcastReceiver =
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                AppLogger.getInstance().log(TAG, "Received App Invalidation Broadcast")
                loadApps()
            }
        }

    override fun getTitle(): String = "APPS"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Create adapter for rows
        val rowsPool = RecyclerView.RecycledViewPool()
        // Every ListRow uses this InlineRowPresenter, and all rows share one recycled view pool.
        val rowPresenter = InlineRowPresenter(rowsPool)
        val rowPresenterSelector = ClassPresenterSelector()
        rowPresenterSelector.addClassPresenter(ListRow::class.java, rowPresenter)
        RowUtils.disableRowAnimations(rowPresenterSelector)
        // This one adapter instance is handed to the child rows fragment, so whatever fills it
        // later shows up there.
        rowsAdapter = ArrayObjectAdapter(rowPresenterSelector)

        // Connect to the LaunchItemsManager service
        val context: Context = getContext()!!
        // The binding completes asynchronously. Apps are loaded later, in onServiceConnected, not
        // here. BIND_AUTO_CREATE starts the service if it is not already running.
        isBound = context.bindService(
                Intent(context, LaunchItemsManager::class.java),
                serviceConnection,
                Context.BIND_AUTO_CREATE
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.app_container, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing the pending load stops its result from reaching a destroyed fragment.
        appsObserver?.dispose()
        context?.let {
            BroadcastRegistrar.getInstance(it).unregisterReceiver(
                appInvalidationReceiver
            )
        }
        // isBound is reset so that a second onDestroy cannot unbind twice.
        if (isBound) {
            context?.unbindService(serviceConnection)
            isBound = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tag check prevents a second rows fragment from being added when the view is
        // recreated and the fragment manager has restored the first one.
        if (childFragmentManager.findFragmentByTag(TAG_LOADED_FRAGMENT) == null) {
            val rowsFragment = TitledBrowseFragment()
            val title: String? = AppManager.dependencies.getLocalizedStrings().resolveString(R.string.location)
            rowsFragment.title = title
            rowsFragment.titleViewAdapter?.setTitle(title)
            rowsFragment.setAdapter(rowsAdapter)
            rowsFragment.setOnItemViewClickedListener(browseCallback)
            // Add the rows fragment to this fragment.
            val transaction = childFragmentManager.beginTransaction()
            transaction.add(R.id.container, rowsFragment, TAG_LOADED_FRAGMENT)
            transaction.commit()
        }
    }

    /**
     * This is a property initializer, so it runs at construction, before onViewCreated passes it
     * to the rows fragment.
     */
    private val browseCallback = CallbackDispatcher2(this, 7)

    private fun loadApps() {
        AppLogger.getInstance().log(TAG, "Loading apps...")
        val manager = launchItemsManager
        if (manager != null) {
            if (appsObserver != null) {
                // Disposing the previous load stops an older, slower load from delivering its
                // result after a newer one.
                DisposableHelper.dispose(appsObserver!!)
            }
            // defer runs the supplier only at subscription time, on an io thread. The result is
            // observed on the main thread, where the adapter is changed. Errors go to RxJava's
            // missing-error handler, not to this fragment.
            @Suppress("UNCHECKED_CAST")
            appsObserver = Single.defer(DispatchSupplier(manager, 1) as Supplier<SingleSource<Any>>)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    TaggedDispatcher(this, 7),
                    Functions.ON_ERROR_MISSING
                ) as ConsumerSingleObserver<*>
        }
    }

    private val serviceConnection: ServiceConnection =
        object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // This cast only works when the service returns its own LocalBinder.
                val binder: LaunchItemsManager.LocalBinder = service as LaunchItemsManager.LocalBinder
                launchItemsManager = binder.service
                AppLogger.getInstance().log(TAG, "Apps Service Connected.")
                // Apps are loaded right away, and only then is the receiver registered, so later
                // changes arrive as broadcasts.
                loadApps()

                // Register for invalidate broadcasts
                context?.let {
                    BroadcastRegistrar.getInstance(it)
                        .registerReceiver(appInvalidationReceiver, IntentFilter("LaunchItemsManager.APP_LIST_INVALIDATED"))
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {
                // Clearing the reference turns later loadApps calls into no-ops until the service
                // reconnects.
                launchItemsManager = null
                AppLogger.getInstance().log(TAG, "Apps Service Disconnected.")

                // Un-Register for invalidate broadcasts
                context?.let { BroadcastRegistrar.getInstance(it).unregisterReceiver(appInvalidationReceiver) }
            }
        }

    /** The cards of the apps rows, and the strings of their headers (TaggedDispatcher kind 7 builds the rows). */
    val appPresenter = AppCardPresenter()

    val strings = AppManager.dependencies.getLocalizedStrings()

    companion object {
        private val TAG = "Apps"
        // Tag used to find the child rows fragment again after the view is recreated.
        private const val TAG_LOADED_FRAGMENT = "LeanbackAppsFragment"
    }
}
