package com.symerex.client.connect.tv.profile

import app.media.PlaybackSession
import app.player2.StartupSupplier
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.media.UserExperienceModel
import com.symerex.client.connect.tv.BrowseController
import com.symerex.client.connect.tv.TvControllerFragment
import com.symerex.client.connect.tv.settings.profiles.ProfileSettingsDialog

/**
 * Controller for performing profile selection flow.
 */
class ProfileSelectionController(
    profileManager: ProfileManager,
    private val uiFragmentInterface: BrowseController,
    val tvControllerFragment: TvControllerFragment,
    val onReady: StartupSupplier,
) {
    val model = ProfileSelectionModel(profileManager)

    /**
     * Initializes Profile change observers.
     *
     */
    public fun onStart() {
        // The same new experience model goes to both the playback session and the fragment, so the
        // two stay in step after a profile switch.
        model.onProfileChanged = { _ ->
            val userExperienceModel = UserExperienceModel()
            PlaybackSession.getInstance().experienceModel = userExperienceModel
            tvControllerFragment.userExperienceModel = userExperienceModel
            // the screen shown loads again for the new profile (the home's Continue Watching row is the profile's)
            (uiFragmentInterface.currentFragment as? app.screens.PlaybackBaseFragment)?.onResumeContent()
        }
        // Any earlier subscription is disposed first, so calling onStart again does not deliver
        // each change twice.
        model.disposable?.dispose()
        model.disposable = null
        model.disposable = model.profileManager.profileChangedObservable
            .observeOn(app.scheduler.AndroidSchedulers.mainThread())
            .subscribe(ProfileChangeConsumer(model))
    }

    /**
     * Ensures a profile is selected before [callback] is invoked. Will popup profile
     * selection dialog if needed.
     *
     * @param callback callback to invoke once a profile is available
     *
     */
    public fun selectProfile(callback: () -> Unit) {
        // When a profile is already chosen, onReady runs before the callback. This is the same
        // order the dialog path uses.
        if (model.isSelected()) {
            onReady.invoke()
            callback.invoke()
        } else {
            // The callback is deferred until the dialog reports a selection.
            val popup = ProfileSettingsDialog().apply {
                this.loginController = ProfileSelectedCallback(
                    controller = this@ProfileSelectionController,
                    onSelected = callback
                )
            }
            uiFragmentInterface.showDialog(popup, true)
            // The state is marked in progress only after the dialog has been asked to show.
            model.selectionState = ProfileSelectionModel.ProfileSelectionState.SELECTION_IN_PROGRESS
        }
    }
}
