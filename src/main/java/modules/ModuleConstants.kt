package modules

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.epg.ServiceHolder
import app.series.EpisodeContent
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.datasources.ContentDataSource
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.recordings.RecordingCardPresenter
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import alert.ErrorAlert

/**
 * The phone's "See All" screens: the content of one data source listed as cards. The source
 * ([dataSource], a kind 5 [ServiceHolder]: the content data source with the request it loads) is
 * the subclass's cached child module when it has one ([loadChildModule]), else the one it builds
 * for the intent's "data_source_id" ([createDataSource]). [loadModules] loads it into [modules];
 * a refresh broadcast reloads it through [controller].
 */
open class ModuleConstants : BaseDetailActivity() {

    @JvmField
    var dataSource: ServiceHolder? = null

    /** The rows on show, one per content item of the last load. */
    @JvmField
    val modules = ArrayList<ModuleItem<*, *>>()

    @JvmField
    val moduleAdapter = ModuleAdapter(modules, this)

    @JvmField
    val controller = Controller()

    private var loadDisposable: Disposable? = null

    /** Reloads the screen's rows from its data source. */
    inner class Controller {
        fun refresh() {
            modules.clear()
            moduleAdapter.reset()
            loadModules()
        }
    }

    override fun getScreenName(): String = javaClass.simpleName

    override fun refreshUI(action: String?) {
        controller.refresh()
    }

    /** Error alerts on these screens are only shown: nothing waits for their dismissal. */
    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = moduleAdapter
        setContentView(list)
        val title = intent?.getStringExtra("module_section_label")
        if (title != null) {
            setTitle(title)
        }
        dataSource = loadChildModule(title)
        loadModules()
    }

    override fun onDestroy() {
        loadDisposable?.dispose()
        loadDisposable = null
        super.onDestroy()
    }

    /**
     * The data source of a cached child module of the section; by default the screen has none
     * and takes the one named by the intent's "data_source_id".
     */
    open fun loadChildModule(sectionLabel: String?): ServiceHolder? =
        createDataSource(intent?.getStringExtra("data_source_id"))

    /** The data source for [id]; a screen that builds no sources by id has none (null). */
    open fun createDataSource(id: String?): ServiceHolder? = null

    /**
     * Loads the items of [dataSource] and shows each as a card row; an earlier load still running
     * is dropped. Without a data source the list stays empty.
     */
    fun loadModules() {
        val holder = dataSource ?: return
        @Suppress("UNCHECKED_CAST")
        val source = holder.owner as ContentDataSource<Any?>
        loadDisposable?.dispose()
        loadDisposable = source.fetch(holder.value)
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ items: List<ContentData> ->
                val presenter = RecordingCardPresenter(false)
                items.mapTo(modules) { ModuleItem(EpisodeContent(it), presenter) }
                moduleAdapter.notifyDataSetChanged()
            }, { error: Throwable ->
                com.symerex.client.connect.core.log.AppLogger.getInstance()
                    .error(javaClass.simpleName, "Module load failed: " + error.message)
            })
    }
}
