package com.symerex.client.connect.mobile.settings

import alert.ActionClickListener
import android.os.Bundle
import android.view.View
import com.symerex.client.connect.mobile.R

/**
 * The terms of service the user accepts on the phone: the agreement screen with a link to the
 * app's help pages (alert.ActionClickListener kind 9).
 */
class TermsOfServiceAgreementFragment : AgreementFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val help = view.findViewById<View>(R.id.agreement_help)
        help.visibility = View.VISIBLE
        help.setOnClickListener(ActionClickListener(this, 9))
    }
}
