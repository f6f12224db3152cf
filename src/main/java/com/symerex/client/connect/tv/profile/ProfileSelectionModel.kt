package com.symerex.client.connect.tv.profile

import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.disposables.Disposable

/**
 * Holds the profile selection state. Contains the business logic for the profile
 * selection view.
 */
class ProfileSelectionModel(val profileManager: ProfileManager) {
    /**
     * Selection states. [REQUIRES_SELECTION] means that the user has to select one of
     * several registered profiles. [SELECTED] means that no selection is required.
     */
    enum class ProfileSelectionState {
        REQUIRES_SELECTION,
        SELECTION_IN_PROGRESS,
        SELECTED
    }

    /** The subscription to the profile manager's profile changes. */
    var disposable: Disposable? = null

    var selectionState = ProfileSelectionState.REQUIRES_SELECTION

    /** Listener to provide a callback when a profile has been selected */
    var profileSelectedListener: ((Profile) -> Unit)? = null

    /** Called with the new profile when the active profile changes. */
    var onProfileChanged: ((Profile) -> Unit)? = null

    /**
     * Computes the state at construction, so isSelected is correct before any explicit update.
     */
    init {
        updateSelectionState()
    }

    /**
     * Updates the profile selection state: no selection is required in lite UX mode or
     * when exactly one profile is registered
     */
    fun updateSelectionState() {
        // Zero profiles and several profiles both need a selection. Only exactly one profile, or
        // lite UX mode, skips it.
        selectionState = if (profileManager.isLiteUXMode() ||
            profileManager.numberOfRegisteredProfiles == 1
        ) {
            ProfileSelectionState.SELECTED
        } else {
            ProfileSelectionState.REQUIRES_SELECTION
        }
    }

    /** Forgets a selection (on sign-out): the next sign-in asks again unless none is required. */
    fun clear() {
        selectionState = ProfileSelectionState.REQUIRES_SELECTION
        profileSelectedListener = null
    }

    /** True if the selection state is [ProfileSelectionState.SELECTED] */
    fun isSelected() = selectionState == ProfileSelectionState.SELECTED
}
