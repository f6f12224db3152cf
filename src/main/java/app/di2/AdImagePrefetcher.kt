/*
 * Stores four untyped fields shared by three roles, so what each field means depends only on which
 * constructor ran. Each method casts the fields back to the types its own role stored, and calling
 * a method of another role fails with a ClassCastException. The image-size callbacks write a log
 * line and then pass the tracker, task, texts and a size to AdBatchTracker.logImageDownload. get()
 * resolves the four stored providers on each call and builds a new RecordingsRefreshPolicyHandler,
 * and the three getters expose the fields set by the view constructor.
 */
package app.di2

import android.view.View
import androidx.fragment.app.FragmentManager
import app.performance.PerformanceTask
import com.symerex.client.connect.core.dr.DisasterRecoveryManager
import app.resources.LogHelper
import app.ui.recording.TabModel
import com.google.android.material.tabs.TabLayout
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.connect.core.recording.RecordingsRefreshPolicyHandler
import com.symerex.client.connect.core.ui.CustomSwipeViewPager
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.connect.tv.hpt.util.AdBatchTracker
import javax.inject.Provider

/**
 * Used in three ways, depending on the constructor: as a holder of a recordings tab view,
 * as a [Provider] of [RecordingsRefreshPolicyHandler] (the fields then hold the four providers),
 * and as the callback that reports the size of a prefetched ad image.
 */
class AdImagePrefetcher : Provider<Any> {
    /**
     * Holds the root View, the recording-manager provider or the AdBatchTracker, depending on the
     * constructor; the three fields below follow the same per-constructor pattern.
     */
    private val viewOrTracker: Any?
    private val listenerOrTask: Any?
    private val pagerOrFirstText: Any?
    private val tabsOrSecondText: Any?

    constructor(view: View, manager: FragmentManager, listener: TabModel<*>) {
        viewOrTracker = view
        listenerOrTask = listener
        // Both children are looked up once, here, and either stays null when the view tree holds
        // no match.
        pagerOrFirstText = view.findViewById<CustomSwipeViewPager>(2131427976)
        tabsOrSecondText = view.findViewById<TabLayout>(2131428785)
    }

    /**
     * The providers are stored without being called and are resolved only when get() runs.
     */
    constructor(
        scope: AppScope,
        recordingManagerProvider: Provider<*>,
        disasterRecoveryManagerProvider: Provider<*>,
        clientConfigProvider: Provider<*>,
        loginControllerProvider: Provider<*>
    ) {
        viewOrTracker = recordingManagerProvider
        listenerOrTask = disasterRecoveryManagerProvider
        pagerOrFirstText = clientConfigProvider
        tabsOrSecondText = loginControllerProvider
    }

    /**
     * Every argument may be null, but both callbacks cast the tracker, task and first text to
     * non-null types, so only the second text may actually be null.
     */
    constructor(tracker: AdBatchTracker?, task: PerformanceTask?, firstText: String?, secondText: String?) {
        viewOrTracker = tracker
        listenerOrTask = task
        pagerOrFirstText = firstText
        tabsOrSecondText = secondText
    }

    /**
     * Sends 0L as the size, so the tracker receives the same call as on success, just without a
     * measured size.
     */
    fun onImageSizeFailed() {
        AppLogger.getLogger().log("AdImagePrefetcher", "Failed to get size of image")
        AdBatchTracker.logImageDownload(
            viewOrTracker as AdBatchTracker,
            listenerOrTask as PerformanceTask,
            pagerOrFirstText as String,
            0L,
            tabsOrSecondText as String?
        )
    }

    /**
     * The measured size passes through unchanged, so 2048 received here reaches logImageDownload
     * as 2048, after the log line is written.
     */
    fun onImageSizeReceived(size: Long) {
        AppLogger.getLogger().log(
            "AdImagePrefetcher",
            "Successfully got the size of image $size"
        )
        AdBatchTracker.logImageDownload(
            viewOrTracker as AdBatchTracker,
            listenerOrTask as PerformanceTask,
            pagerOrFirstText as String,
            size,
            tabsOrSecondText as String?
        )
    }

    /**
     * All four providers are resolved before the flag is read. The flag comes from AppManager's
     * ClientConfig, not from the clientConfig resolved just above, and each call returns a new
     * handler.
     */
    override fun get(): Any {
        val manager = (viewOrTracker as Provider<*>).get() as RecordingManager
        val disasterRecoveryManager = (listenerOrTask as Provider<*>).get() as DisasterRecoveryManager
        val clientConfig = (pagerOrFirstText as Provider<*>).get() as ClientConfig
        val loginController = (tabsOrSecondText as Provider<*>).get() as LoginController
        LogHelper.checkString(2132018656)
        val useRecordingEndpoint = AppManager.dependencies.getClientConfig()
            .isEnabled("use_recording_endpoint_v5_3")
        return RecordingsRefreshPolicyHandler(
            manager,
            disasterRecoveryManager,
            clientConfig,
            useRecordingEndpoint,
            loginController
        )
    }

    /** In the tab role: the pager, the tab strip and the tab model the view constructor holds. */
    val viewPager: Any? get() = pagerOrFirstText
    val tabLayout: Any? get() = tabsOrSecondText
    val listener: Any? get() = listenerOrTask
}
