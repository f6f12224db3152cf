package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.alerts.ViewClickHandler
import com.symerex.client.connect.mobile.R

/**
 * The phone's "do not sell my information" settings page, with its link to the end user licence
 * agreement (app.alerts.ViewClickHandler kind 11 opens it as a web page).
 */
class DnsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_mobile_settings_link, container, false)
        val link = v.findViewById<TextView>(R.id.settings_link)
        link.setText(R.string.eula_view_eula)
        link.setOnClickListener(ViewClickHandler(this, 11))
        return v
    }
}
