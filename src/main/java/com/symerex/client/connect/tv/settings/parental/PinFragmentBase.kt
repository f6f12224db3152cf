/*
 * Base for the PIN screens. It implements ParentalControlsView with empty hooks that subclasses
 * override, and it routes errors and progress to shared helpers. initParentalControlsUseCase
 * builds a use case performer whose model uses the REST connector and the app's auth and profile
 * services, and registers this fragment as its view. Subclasses must call it, and set
 * pinEntryView, before any PIN is submitted; touching either lateinit field earlier throws. Every
 * error path ends in showErrorDialog, whose button clears pinEntryView.
 */
package com.symerex.client.connect.tv.settings.parental

import app.details2.DismissHandler
import app.errors2.RequestTag
import app.screens.PlaybackBaseFragment
import alert.SimpleAlert
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.parental.ParentalControlsModel
import com.symerex.client.connect.core.parental.ParentalControlsUseCasePerformer
import com.symerex.client.connect.core.parental.ParentalControlsView
import com.symerex.client.rest.AuthManagerServiceApi
import com.symerex.client.rest.MobiRestConnector
import com.symerex.client.rest.RestUtil

/**
 * Base fragment for displaying PIN challenge prompt used for entering existing PIN and verifying a new one.
 */
abstract class PinFragmentBase : PlaybackBaseFragment(), ParentalControlsView {
    
    /**
     * Set by subclasses from their binding; the error alert's button (PinEntryCallback kind 1)
     * clears its text.
     */
    lateinit var pinEntryView: TVCustomPinEditTextView
    lateinit var parentalControlsUseCase: ParentalControlsUseCasePerformer
    
    override fun onPinCancelled() {
        // intentionally empty
    }
    
    /**
     * Does nothing by default; the change and confirm screens override it to move on once the PIN
     * is set.
     */
    override fun onPinChanged() {
        // intentionally empty
    }
    
    override fun onPinRequired() {
        // intentionally empty
    }

    /**
     * Empty here; the PIN challenge over playback shows its reminder through this hook.
     */
    override fun showPinPrompt() {
        // intentionally empty
    }

    /**
     * Final, so every PIN screen reports use-case errors through the same alert, with the
     * throwable's diagnostic code when there is one.
     */
    final override fun showError(throwable: Throwable) {
        showErrorDialog(2132018910, 2132018909, throwable)
    }
    
    /**
     * Always false for these screens, and subclasses cannot override it.
     */
    final override val isVisibleAndEnabled get() = false
    
    fun initParentalControlsUseCase() {
        // Each call builds a new performer and replaces the previous one.
        parentalControlsUseCase = ParentalControlsUseCasePerformer().apply {
            val connector: MobiRestConnector = AppManager.dependencyProvider.restConnector
            model = ParentalControlsModel(
                activity,
                connector.getCoreServices(),
                connector.getNewService(AuthManagerServiceApi::class.java),
                AppManager.dependencies.authController,
                AppManager.dependencies.profileManager
            )

            // This labelled this is the fragment, not the performer being configured.
            viewInterface = this@PinFragmentBase
        }
    }

    final override fun onAuthenticationError() {
        showErrorDialog(2132018469, 2132018468, null)
    }
    
    final override fun showProgress() {
        // With no controls interface attached, progress is not shown at all.
        controlsInterface?.showProgress()
    }

    final override fun hideProgress() {
        controlsInterface?.hideProgress()
    }
    
    fun showErrorDialog(titleResId: Int, messageResId: Int, throwable: Throwable?) {
        // errorCode stays null when there is no throwable or RestUtil finds no diagnostic code;
        // otherwise the code becomes the sequence of a "NET" tag, so a code of "42" gives sequence
        // 42. toInt throws on a non-numeric code.
        val errorCode = throwable?.let { error ->
            RestUtil.diagnosticCode(error)?.let { code ->
                RequestTag("NET").apply {
                    sequence = code.toInt()
                    recordError(error)
                }.buildKey()
            }
        }

        // Kind 1 makes the alert's button clear the typed PIN rather than leave the screen.
        val buttonListener = PinEntryCallback(this, 1)
        val dismissListener = DismissHandler(this, 3)
        SimpleAlert.SimpleAlertBuilder().run {
            this.titleId = titleResId
            this.messageId = messageResId
            setCode(errorCode)
            this.tagged = true
            this.buttonListener = buttonListener
            this.dismissListener = dismissListener
            showAlertIn(activity)
        }
    }
}
