package com.symerex.client.connect.tv.profile

import app.core.ActionCallback
import com.symerex.client.connect.tv.settings.profiles.ProfileSelectionEvents

/**
 * Callback for profile selected events in [ProfileSelectionController]
 */
class ProfileSelectedCallback(
    private val controller: ProfileSelectionController,
    private val onSelected: ActionCallback
) : ProfileSelectionEvents.ProfileSelectionListener {
    /**
     * Order matters here: state and the manager flag are updated before onReady and the caller's
     * callback run, so both see a selected profile.
     */
    override fun onProfileSelected() {
        controller.model.state = ProfileSelectionModel.ProfileSelectionState.SELECTED
        controller.model.profileManager.setProfileSelected(true)
        controller.onReady.invoke()
        onSelected.invoke()
    }
}
