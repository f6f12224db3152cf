package com.symerex.client.connect.tv

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import app.details.InfoOverlayFragment
import app.movies.MovieDetailsFragment
import app.ondemand.shows.DetailsSeriesEpisodeFragment
import app.playback5.LoadingFragment
import app.recording2.SeriesRecordingDetailsRecordedFragment
import app.recording2.SeriesRecordingDetailsScheduledFragment
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.datasources.ContentData
import com.symerex.client.connect.core.epg.EpgDmaManager
import com.symerex.client.connect.core.util.rx.Debouncer

/**
 * The TV main screen's screen stack ([BrowseController]) as [TvControllerFragment] sets it up: the
 * root screen it starts with, the loading screen shown while a channel tunes, and the idle timer
 * that closes transient overlays (playback controls, the info overlay) when no key was pressed
 * for a while.
 */
class UIFragmentManager(activity: FragmentActivity, containerId: Int) : BrowseController(activity, containerId) {

    var animationsEnabled = false

    /** Restarted by every key press; runs [onIdleTimeout] once the keys have been idle. */
    var debouncer: Debouncer? = null

    /** The main screen, told when screens refresh. */
    var listener: TvControllerFragment? = null

    var epgDmaManager: EpgDmaManager? = null

    /** The loading screen of a tune, a child of the main screen shown over playback. */
    var loadingFragment: LoadingFragment? = null

    /** Transactions made while the main screen could not commit; it commits them on resume. */
    var pendingTransactions: ArrayList<FragmentTransaction> = ArrayList()

    /** Fire TV Edition sets (model AFTT). */
    var isFireTvEdition = false

    var isDvrMode = false
        private set

    /** The screen shown first; the home screen unless set before [initialize]. */
    var rootFragment: Fragment? = null
        private set

    /** While paused, an idle timeout closes nothing. */
    private var idlePaused = false

    fun setDvrMode(dvrMode: Boolean) {
        isDvrMode = dvrMode
    }

    fun setRootFragment(fragment: Fragment) {
        rootFragment = fragment
    }

    /** A screen shown here gets this stack and the main screen, as the root does ([initialize]). */
    override fun showFragment(fragment: Fragment, addToBackStack: Boolean) {
        if (fragment is PlaybackBaseFragment) {
            fragment.uiInterface = this
            fragment.controlsInterface = listener
        }
        super.showFragment(fragment, addToBackStack)
    }

    /** An overlay (e.g. the standby screen StandbyTimer's timeout shows) gets the same, as [showMenu]'s does. */
    override fun showOverlay(fragment: Fragment) {
        if (fragment is PlaybackBaseFragment) {
            fragment.uiInterface = this
            fragment.controlsInterface = listener
        }
        super.showOverlay(fragment)
    }

    /** Starts the idle timer and shows the root screen. */
    fun initialize() {
        debouncer?.start()
        val root = rootFragment ?: PlaybackBaseFragment.createForCategory("home")
        rootFragment = root
        if (root is PlaybackBaseFragment) {
            root.uiInterface = this
            root.controlsInterface = listener
        }
        if (canCommit) {
            showFragment(root, false)
        } else {
            pendingTransactions.add(fragmentManager.beginTransaction().replace(containerId, root))
        }
    }

    fun pause() {
        idlePaused = true
    }

    fun resetIdleTimer() {
        idlePaused = false
        debouncer?.trigger?.onNext(true)
    }

    /** Runs on the timer's thread: the overlay is closed on the main thread. */
    fun onIdleTimeout() {
        if (idlePaused) return
        activity.runOnUiThread { dismissOverlay(animationsEnabled) }
    }

    /** Closes the current screen when it is an overlay (the info overlay or playback controls). */
    fun dismissOverlay(animate: Boolean) {
        val current = currentFragment ?: return
        val isOverlay = current is InfoOverlayFragment ||
            (current is PlaybackBaseFragment && current.isPlaybackControlsScreen())
        if (isOverlay && canHandleBack(true)) {
            goBack(false)
        }
    }

    /** A long back press returns to the root screen. */
    fun onBackLongPress() {
        clearStack()
    }

    override fun createDetails(content: ContentData, extras: Bundle?): Fragment {
        // the recordings' cards (ManageRecordingsFragment2, the recordings tabs): the series' recorded details (type 1)
        // or scheduled details, as RecordingActions.recordProgram opens them
        if (extras?.getBoolean("NavigateToRecordingDetails") == true) {
            val recording = if (extras.getInt("RecordingDetailsType") == 1) SeriesRecordingDetailsRecordedFragment() else SeriesRecordingDetailsScheduledFragment()
            return recording.also { it.contentData = content }
        }
        val details: Fragment = if (content.isMovie) {
            MovieDetailsFragment()
        } else {
            DetailsSeriesEpisodeFragment().also { it.contentData = content }
        }
        // The details screens read the content they show from these arguments (DetailsFragment, MovieDetailsViewModel).
        val arguments = Bundle(extras ?: Bundle())
        // a series recording (the recordings' series rows) shows its series: no details source loads a series recording's id
        val series = content.type == ContentData.Type.SERIES_RECORDING
        arguments.putString("refid", if (series) content.seriesId else content.refId ?: content.id)
        arguments.putString("reftype", if (series) "series" else content.refType)
        arguments.putString("sharedid", content.sharedRefId)
        content.type?.let { arguments.putInt("contenttype", it.ordinal) }
        details.arguments = arguments
        return details
    }

    /**
     * [force] is what the callers send once the top screen is done (the parental toggle's PIN
     * taken, ToggleRunnable; a failed details load cancelled, recording2.DialogListener): it closes and the screen
     * under it starts again. Otherwise the current screen refreshes when it shows.
     */
    override fun refresh(force: Boolean) {
        if (force && goBack(false)) return
        val current = currentFragment as? PlaybackBaseFragment ?: return
        if (force || current.isResumed) {
            current.onRefresh()
        }
    }

    override fun setRefreshing(refreshing: Boolean) {
        if (refreshing) listener?.showProgress() else listener?.hideProgress()
    }

    override fun resumeFlow() {
        setBlocked(false)
        setRefreshing(false)
        (currentFragment as? PlaybackBaseFragment)?.onResumeContent()
    }

    /** The menu is the screens over the player: shown again where back or [hideMenu] hid them over the player (full-screen TV). */
    override fun showMenu() {
        if (!backStack.isEmpty()) commit(fragmentManager.beginTransaction().show(backStack.first))
        currentFragment?.takeIf { it.isHidden }?.let { commit(fragmentManager.beginTransaction().show(it)) }
    }

    override fun ensureMenuVisible() = showMenu()

    /** Hides the screens over the player (a playback started): back to the root screen, hidden over the player. */
    override fun hideMenu(animate: Boolean) {
        clearStack()
        goBack()
    }

    override fun showLoadingFragment(content: ContentData) {
        val loading = loadingFragment ?: return
        loading.contentData = content
        if (loading.isInitialized) loading.mPlaybackHeaderViewBinder.bindContent(loading.headerViewHolder, content)
        if (loading.isAdded) {
            loading.parentFragmentManager.beginTransaction().show(loading).commitAllowingStateLoss()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        (currentFragment as? PlaybackBaseFragment)?.isInputEnabled = enabled
    }
}
