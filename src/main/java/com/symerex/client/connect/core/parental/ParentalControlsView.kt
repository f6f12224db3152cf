package com.symerex.client.connect.core.parental

/**
 * Interface to be implemented by views which require parental control functionality.
 */
interface ParentalControlsView {
    fun showPinPrompt()
    fun showError(error: Throwable)
    fun showProgress()
    fun hideProgress()
    fun onPinChanged()
    fun onPinRequired()
    fun onPinCancelled()
    /**
     * Called for error code AM-110 instead of showError.
     */
    fun onAuthenticationError()

    /** Hides the progress shown for a PIN request, under the name the change-PIN error handler calls. */
    fun dismissLoading() = hideProgress()
}
