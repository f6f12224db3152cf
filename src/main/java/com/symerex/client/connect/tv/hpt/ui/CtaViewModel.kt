package com.symerex.client.connect.tv.hpt.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/**
 * The state of the HPT ad carousel's call-to-action: [errorMessage] carries the last error
 * (e.g. when scheduling the ad preloads failed) for the screen to show.
 */
class CtaViewModel : ViewModel() {

    val errorMessage = MutableLiveData<String>()

    /** Posts [message] for the screen; safe from any thread. */
    fun showError(message: String) {
        errorMessage.postValue(message)
    }
}
