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
 * The phone's privacy settings page, with its link to the terms of on-demand and pay-per-view
 * purchases (app.alerts.ViewClickHandler kind 12 opens them as a web page, without action bar).
 */
class PrivacyMenuFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_mobile_settings_link, container, false)
        val link = v.findViewById<TextView>(R.id.settings_link)
        link.setText(R.string.vod_ppv_terms_link)
        link.setOnClickListener(ViewClickHandler(this, 12))
        return v
    }
}
