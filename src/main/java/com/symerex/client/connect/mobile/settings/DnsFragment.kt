package com.symerex.client.connect.mobile.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import app.alerts.ViewClickHandler
import com.symerex.client.connect.mobile.R

/**
 * The phone's "do not sell my information" settings page, with its link to the end user licence
 * agreement (app.alerts.ViewClickHandler kind 11 opens it as a web page), and the local and the
 * global do-not-sell switches, which show the state the DNS service answers (app.aggregator
 * TaskDispatcher kind 22 sets them).
 */
class DnsFragment : Fragment() {

    lateinit var localDnsSwitch: SwitchCompat
    lateinit var globalDnsSwitch: SwitchCompat

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_mobile_settings_dns, container, false)
        val link = v.findViewById<TextView>(R.id.settings_link)
        link.setText(R.string.eula_view_eula)
        link.setOnClickListener(ViewClickHandler(this, 11))
        localDnsSwitch = v.findViewById(R.id.local_dns_switch)
        globalDnsSwitch = v.findViewById(R.id.global_dns_switch)
        return v
    }
}
