/*
 * Finishes profile selection: it marks the model and the profile manager as selected.
 */
package com.symerex.client.connect.tv.profile

import com.symerex.client.connect.tv.settings.profiles.ProfileSelectionEvents

/**
 * Callback for profile selected events in [ProfileSelectionController]
 */
class ProfileSelectedCallback(
    private val controller: ProfileSelectionController,
    private val onSelected: () -> Unit
) : ProfileSelectionEvents.ProfileSelectionListener {
    /**
     * It then calls the controller's onReady before the caller's callback, in that order.
     */
    override fun onProfileSelected() {
        controller.model.selectionState = ProfileSelectionModel.ProfileSelectionState.SELECTED
        controller.model.profileManager.setProfileSelected(true)
        controller.onReady.invoke()
        onSelected.invoke()
    }
}
