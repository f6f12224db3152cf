package com.symerex.client.connect.tv.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import app.consent.ConsentModel
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.R

/**
 * The TV's consent settings screen: the [consentModel]'s title and text, and Accept and Decline
 * (only while the model offers them). A choice is kept in the model's store, then told to the
 * [consentView]'s listener. A subclass sets [consentModel] before this fragment is created.
 */
open class ConsentSettingsFragment : PlaybackBaseFragment() {

    lateinit var consentModel: ConsentModel
    lateinit var declineButton: Button
    private lateinit var accept: Button
    private lateinit var panel: ConsentView

    fun acceptButton(): Button = accept

    fun consentView(): ConsentView = panel

    override fun getTitle(): String = consentModel.title

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_consent_settings, container, false)
        val model = consentModel
        v.findViewById<TextView>(R.id.consent_title).text = model.title
        v.findViewById<TextView>(R.id.consent_text).text =
                AppManager.dependencies.getLocalizedStrings().lookupString(model.textKey)
        accept = v.findViewById(R.id.consent_accept)
        declineButton = v.findViewById(R.id.consent_decline)
        panel = ConsentView(model)
        accept.setOnClickListener { panel.choose(true) }
        declineButton.setOnClickListener { panel.choose(false) }
        val buttons = if (model.showButtons) View.VISIBLE else View.GONE
        accept.visibility = buttons
        declineButton.visibility = buttons
        return v
    }

    /** The screen's choice: kept in the model, then told to [listener]. */
    class ConsentView(private val model: ConsentModel) {
        var listener: ConsentModel.Listener? = null

        fun choose(accepted: Boolean) {
            model.record(accepted)
            if (accepted) listener?.onAccept() else listener?.onDecline()
        }
    }
}
