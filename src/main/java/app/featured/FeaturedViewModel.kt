/*
 * Keeps a LiveData of featured IDs current by pushing values into it from three RxJava sources.
 * Each personalization model update re-posts the same featuredIds set on the main thread, each
 * recording change posts null, and a one-minute interval hands this ViewModel to
 * PeriodicLiveSectionsRefresh. Property initializers and both init blocks run in declaration
 * order, so the personalization subscription is made first. All three subscriptions are held in
 * fields and disposed in onCleared.
 */
package app.featured

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.lifecycle.AppStartupSequence
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.recording.RecordingManager
import com.symerex.client.crashlytics.Crashlytics
import app.scheduler.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/**
 * ViewModel that handles Featured content.
 */
class FeaturedViewModel : ViewModel() {

    /*
     * Use LiveData to show updates once data is ready.
     */
    val featuredIdsData = MutableLiveData<HashSet<String>>()
    /*
     * Featured IDs that have been fetched
     */
    val featuredIds = HashSet<String>()
    /**
     * Set in the second init block and disposed in onCleared.
     */
    var subscription: Disposable? = null
    /*
     * Subscription to personalization model updates
     */
    var personalizationSubscription: Disposable? = null

    init {
        val dependencies = AppManager.getDependencyProvider()
        val recordingManager = dependencies.recordingManager
        val prefsModel = dependencies.prefsModel
        val modelUpdates = prefsModel.personalizationModel.modelUpdates()
        // With no update stream, personalizationSubscription stays null and only diagnostics are
        // written.
        if (modelUpdates != null) {
            // observe personalization model updates
            personalizationSubscription = modelUpdates.observeOn(AndroidSchedulers.mainThread())
                    .subscribe { featuredIdsData.value = featuredIds }
        } else {
            // These values are read only to log which precondition for a usable model failed:
            // startup finished, login, access token, active profile.
            val startupSequenceState = AppManager.appLifecycle!!.startupSequence.state
            val isStartupSequenceCompleted = AppStartupSequence.SequenceState.INITIALIZED == startupSequenceState
            val loginController = AppManager.getDependencyProvider().loginController
            val isLoggedIn = loginController.loginStatus === LoginStatus.LoggedIn
            val hasValidAccessToken = loginController.authController.isAccessTokenValid
            val activeProfileId = AppManager.getDependencyProvider().profileManager.activeProfileId

            AppLogger.getInstance().debug(TAG, "Invalid User Personalization Model.")
            AppLogger.getInstance().debug(TAG, "Startup Sequence Completed? $isStartupSequenceCompleted")
            AppLogger.getInstance().debug(TAG, "Logged In? $isLoggedIn")
            AppLogger.getInstance().debug(TAG, "Valid Access Token? $hasValidAccessToken")
            AppLogger.getInstance().debug(TAG, "Active Profile ID: $activeProfileId")

            // The exception is handed to Crashlytics.record, not thrown, so construction goes on
            // to the remaining initializers.
            Crashlytics.record(IllegalStateException("Personalization Model not authenticated."))
        }
    }

    /**
     * Subscription for detecting when recordings change.
     */
    val recordingSubscription = RecordingManager.getRecordingChanges()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { featuredIdsData.setValue(null) }

    /** The live sections (live-now, on-now) are published now and then each minute: the page loads and stays current. */
    init {
        // An initial delay of 0 makes the first tick fire at once; with no scheduler given, ticks
        // arrive on RxJava's computation scheduler, not the main thread.
        subscription = io.reactivex.rxjava3.core.Observable.interval(0, 1, java.util.concurrent.TimeUnit.MINUTES)
                .subscribe(com.symerex.client.connect.mobile.tablet.PeriodicLiveSectionsRefresh(this)::invoke)
    }

    override fun onCleared() {
        AppLogger.getInstance().info(TAG, "Clear View Model: $this")
        recordingSubscription.dispose()
        personalizationSubscription?.dispose()
        subscription?.dispose()
        super.onCleared()
    }

    companion object {
        private const val TAG = "FeaturedViewModel"
    }
}
