package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.nav.ClickHandler
import com.symerex.client.connect.mobile.R

/**
 * The phone's agreement screen: a text the user must accept to go on, and an Accept button.
 * Accepting tells the [viewModel]'s accept listener, turns the button off and closes the hosting
 * activity (nav.ClickHandler kind 3).
 */
open class AgreementFragment : Fragment() {

    /** What the screen shows, and whom it tells of the acceptance. */
    class ViewModel {
        var text: CharSequence? = null
        var acceptListener: AcceptListener? = null
    }

    fun interface AcceptListener {
        fun onAccepted()
    }

    val viewModel = ViewModel()

    lateinit var acceptButton: Button

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_mobile_agreement, container, false)
        v.findViewById<TextView>(R.id.agreement_text).text = viewModel.text
        acceptButton = v.findViewById(R.id.agreement_accept)
        acceptButton.setOnClickListener(ClickHandler(3, this, acceptButton))
        return v
    }
}
