/*
 * Hosts one ManageRecordingsFragment in the R.id.manage_recordings slot, adding it while this tab
 * is visible and removing it when the tab is hidden after reaching RESUMED. Title, deep links and
 * navigation are forwarded to primaryFragment, so they do nothing while no child is attached.
 * showPrimaryFragment either reuses a child already in the slot or creates one with a synchronous
 * commit. setUserVisibleHint acts only when the hint really changes, tracked through userVisible.
 */
package com.symerex.client.connect.mobile.recordings.screens

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.R

class ManageRecordingsContainerFragment : BaseTabFragment() {
    var primaryFragment: ManageRecordingsFragment? = null

    /**
     * Falls back to TAG while no child is attached, for example before the first show or after the
     * hidden-tab removal.
     */
    override fun getTitle() = primaryFragment?.getTitle() ?: TAG

    override fun onDeepLink(path: String) {
        primaryFragment?.onDeepLink(path)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.screen_manage_recordings_container, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Adds the child here only if the tab is already visible once the view exists; otherwise a
        // later visible hint adds it.
        if (userVisibleHint) {
            showPrimaryFragment()
        }
    }

    override fun onNavigate(path: String) {
        primaryFragment?.onNavigate(path)
    }

    fun showPrimaryFragment() {
        val primaryId = R.id.manage_recordings
        // A fragment restored into the slot is reused instead of being replaced; the safe cast
        // leaves primaryFragment null if the slot holds some other type.
        val f = childFragmentManager.findFragmentById(primaryId)
        if (f != null) {
            // Already showing.
            primaryFragment = f as? ManageRecordingsFragment
        } else {
            primaryFragment = ManageRecordingsFragment()
            val transaction = childFragmentManager.beginTransaction()
            transaction.replace(primaryId, primaryFragment!!, null)
            // commitNow attaches the child before this method returns, so the forwarding methods
            // reach it straight away.
            transaction.commitNow()
        }
    }

    /**
     * Last hint seen, compared in setUserVisibleHint so that repeated calls with the same value
     * neither log nor change the child.
     */
    var userVisible = userVisibleHint

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)

        if (userVisible != isVisibleToUser) {
            userVisible = isVisibleToUser
            // Removal needs at least RESUMED and re-adding needs at least STARTED; at lower states
            // only userVisible is updated.
            val state = lifecycle.currentState
            AppLogger.getInstance().log(TAG, "Container visibility = $userVisible state=$state")
            // Drop the tab content while hidden; it is added again once the container is visible.
            if (!isVisibleToUser && state >= Lifecycle.State.RESUMED) {
                primaryFragment = null

                val fm = childFragmentManager
                val f = fm.findFragmentById(R.id.manage_recordings)
                if (f != null) {
                    AppLogger.getInstance().log(TAG, "Remove primary fragment: $f")
                    primaryFragment = null
                    val transaction = fm.beginTransaction()
                    // Removed synchronously so a later showPrimaryFragment finds the slot empty
                    // and creates a fresh child.
                    transaction.remove(f)
                    transaction.commitNow()
                }
            } else if (isVisibleToUser && state >= Lifecycle.State.STARTED) {
                showPrimaryFragment()
            }
        }
    }

    companion object {
        const val TAG = "ManageRecordingsContainerFragment"
    }
}
