package com.symerex.client.connect.tv.settings

import alert.ActionClickListener
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/**
 * A TV agreement: the consent screen whose Decline tells the [getOptions] decline listener, turns
 * the button off and, when the options say so, leaves the app (alert.ActionClickListener kind 10).
 */
open class AgreementFragment : ConsentSettingsFragment() {

    /** What a decline does: whom it tells, and whether the app then closes. */
    class Options {
        var declineListener: DeclineListener? = null
        var exitOnDecline = false
    }

    fun interface DeclineListener {
        fun onDecline()
    }

    private val options = Options()

    fun getOptions(): Options = options

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = super.onCreateView(inflater, container, savedInstanceState)
        declineButton.setOnClickListener(ActionClickListener(this, 10))
        return v
    }
}
