/*
 * Dispatches each LiveData emission by the integer request type fixed at construction, casting
 * both the stored reference and the emitted value to the types that branch expects. Type 0 adds a
 * recommendations row to a movie details screen, 1 shows a retryable error dialog for the
 * recordings manager, 2 updates a recorded-content card list when a watched item arrives, 3
 * completes profile selection, and every other number starts a featured-entities reload. The
 * reference must match the id, or the first cast in the branch throws ClassCastException. All work
 * happens inside onChanged.
 */
package app.movies

import android.view.View
import androidx.lifecycle.Observer
import app.browse.SwitchRunnable
import app.error.ErrorDialog
import app.featured.FeaturedDataObserver
import app.moviedetails.MovieDetailsViewModel
import app.recording.series.RecordKeyController
import app.tv.filter.AdapterConfig
import app.tv.filter.AdapterConfigBuilder
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.recording.ManageRecordingsViewModel
import com.symerex.client.connect.core.util.DataRequestStatus
import com.symerex.client.connect.mobile.profile.ProfileActivity
import com.symerex.client.connect.mobile.recordings.screens.ManageRecordingsFragment
import com.symerex.client.connect.mobile.recordings.screens.RecordedFragment
import com.symerex.client.connect.mobile.recordings.screens.RetryCallback
import com.symerex.client.connect.mobile.tablet.FeaturedFragment
import com.symerex.client.rest.data.Profile
import com.symerex.client.util.StringUtils
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

/**
 * MovieDetailsFragment registers this with id 0 through RECOMMENDATIONS_OBSERVER_TYPE; no state is
 * kept between emissions beyond the two constructor values.
 */
class DataObserver(private val requerstFragmentReference: Any, private val requestTypeId:Int) : Observer<Any?> {
    override fun onChanged(data: Any?) {
        when (requestTypeId) {
            0 -> {
                var movieDetailsFragment = requerstFragmentReference as MovieDetailsFragment
                // A null emission skips the whole block because of the safe-call run.
                val args: MovieDetailsViewModel.RecommendationsResource? = data as MovieDetailsViewModel.RecommendationsResource?
                args?.run {

                    // The status travels in the source field; any status other than SUCCESS or
                    // ERROR is ignored.
                    when(this.source as DataRequestStatus) {

                        DataRequestStatus.SUCCESS -> {

                            val adapterConfigBuilder = AdapterConfigBuilder(2)
                            // Both interfaces are asserted non-null, so a fragment without them
                            // throws here before any row is added.
                            adapterConfigBuilder.tvRecordButtonPresenter = RecordKeyController(
                                movieDetailsFragment.uiInterface!!,
                                movieDetailsFragment.controlsInterface!!
                            )
                            val adapterConfig = AdapterConfig(adapterConfigBuilder)
                            // Index 1 puts the row right after the item at index 0, so rowsAdapter
                            // must already hold at least one item or the insert is out of bounds;
                            // store is cast to List<ContentData> and added from position 0.
                            movieDetailsFragment.rowsAdapter.add(1, app.tv.filter.RowPresenterWrapper(null, ArrayObjectAdapter(
                                adapterConfig
                            ).apply { addAll(0, this@run.store as List<ContentData>) })
                            )

                        }
                        // The error is carried in listener and only its stack trace is printed;
                        // the screen is left unchanged.
                        DataRequestStatus.ERROR -> {
                            (this.listener as Throwable?)?.printStackTrace()
                        }
                        else -> {}
                    }
                }
            }
            1 -> {
                var manageRecordingsFragment = requerstFragmentReference as ManageRecordingsFragment
                // A null emission shows no dialog.
                val errorState: ManageRecordingsViewModel.Error? = data as ManageRecordingsViewModel.Error?
                errorState?.let { errorState ->
                    val builder = ErrorDialog.Builder("Load recording manager error: " + errorState.throwable.message)
                    // The retry callback receives the error state itself.
                    builder.setRetryAction(RetryCallback(errorState))
                    builder.setContext(manageRecordingsFragment.context)
                    builder.show()
                }
            }
            2 -> {
                var recordedFragment = requerstFragmentReference as RecordedFragment

                // The cast is non-nullable, so unlike the other branches a null emission throws
                // here.
                val updatedList = data as List<ContentData>
                val views = recordedFragment.views
                if (views != null && updatedList.isNotEmpty()) {
                    val cardAdapter = views.adapter
                    // Only an adapter with exactly two items is touched. The first watched entry
                    // removes the item at index 1, rebinds the whole list and notifies position 1,
                    // and break stops further removals; for example [unwatched, watched] causes
                    // one removal, not two.
                    if (cardAdapter != null && cardAdapter.items.size == 2) {
                        for (contentData in updatedList) {
                            if (contentData.isWatched()) {
                                views.items.removeAt(1)
                                views.bind(updatedList)
                                views.adapter?.notifyItemChanged(1)
                                break
                            }
                        }
                    }
                }
            }

            3 -> {
                var profileActivity = requerstFragmentReference as ProfileActivity

                val profile: Profile = data as Profile

                // The stored last profile is cleared and set again before the loading view is
                // hidden and the activity finishes.
                AppManager.dependencies.getProfileManager().clearLastLoggedInProfile()
                ProfileManager.setLastLoggedInProfile()

                // loadingView is asserted non-null.
                profileActivity.loadingView!!.visibility = View.INVISIBLE
                AppManager.dependencies.getProfileManager().setProfileSelected(true)

                // Items become clickable again before the activity finishes.
                profileActivity.setItemsClickable(true)
                profileActivity.finish()
            }

            else -> {
                // Reached for every id other than 0 through 3.
                var featuredFragment = requerstFragmentReference as FeaturedFragment
                val entityIds: HashSet<String>? = data as HashSet<String>?

                if (featuredFragment.recyclerView != null && StringUtils.isNotEmpty(entityIds)) {
                    // The layout manager's scroll state is saved before the reload starts; the
                    // layout manager is asserted non-null.
                    featuredFragment.mScrollStateParcelable =
                        featuredFragment.recyclerView.layoutManager!!.onSaveInstanceState()

                    val entityIdsArray = entityIds!!.toTypedArray()
                    // A new load starts only when no subscription exists or the previous one is
                    // disposed, so an emission during a running load does nothing.
                    if (featuredFragment.loadDisposable == null || featuredFragment.loadDisposable.isDisposed()) {
                        featuredFragment.loadingView.visibility = View.VISIBLE
                        featuredFragment.dataLoaded = false
                        // Results are observed on the Android main thread and go to
                        // FeaturedDataObserver; disposing the chain runs a SwitchRunnable built
                        // from the fragment.
                        featuredFragment.contentRepository.loadEntities(entityIdsArray)
                            .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                            .doOnDispose(SwitchRunnable(
                                featuredFragment,
                                26
                            ))
                            .subscribe(FeaturedDataObserver(featuredFragment))
                    }
                }

            }
        }
    }
}
