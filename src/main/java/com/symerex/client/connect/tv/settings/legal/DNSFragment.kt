/*
 * Shows two DNS switches, local and global, whose labels read ON or OFF. onCreateView inflates the
 * layout, resolves the label and ON/OFF strings, and starts both switches at OFF. It also wires
 * clicks that turn both labels ON and call getNetworkState in a coroutine on uiScope, showing a
 * generic error alert on failure. onStart then loads the current flags from getDnsResultSingle on
 * the main thread, and onStop disposes that load. onStart reads the lateinit switches and strings,
 * so it relies on onCreateView having run first; uiScope is rebuilt there and cancelled in
 * onDestroyView.
 */
package com.symerex.client.connect.tv.settings.legal

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import app.scheduler.AndroidSchedulers
import app.screens.PlaybackBaseFragment

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.DnsSource
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.tv.R

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class DNSFragment : PlaybackBaseFragment() {

    private var titleView: LocalizedTextView? = null
    lateinit var localDnsSwitch: AnimatedTextView
    lateinit var globalDnsSwitch: AnimatedTextView
    lateinit var textON: String
    lateinit var textOFF: String
    /**
     * Replaced with a fresh MainScope in every onCreateView because onDestroyView cancels it, and
     * a cancelled scope starts no new coroutines.
     */
    private var uiScope: CoroutineScope = MainScope()
    /**
     * Set in onStart, then invoked and cleared in onStop, so a result that arrives after stop no
     * longer reaches the labels; null while nothing is pending.
     */
    private var dnsDisposer: (() -> Unit)? = null

    /**
     * One source serves the clicks, the onStart load and both public getters below.
     */
    private val dnsRepository: DnsSource =
        AppManager.dependencies.component.pcdController.get()

    companion object {
        const val INITIAL_STATE = 0
    }

    override fun getTitle(): String ="Do not sell my personal information"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        keyHandlingEnabled = false
        uiScope = MainScope()
        val v = inflater.inflate(R.layout.fragment_dns_switch, container, false)
        titleView = v.findViewById<LocalizedTextView>(R.id.fragment_title)


        val resolver = AppManager.dependencies.getLocalizedStrings()
        (v.findViewById<View>(R.id.local_dns_switch_label) as TextView).text = resolver.resolveString(R.string.pcd_desc)
        (v.findViewById<View>(R.id.global_dns_switch_label) as TextView).text = resolver.resolveString(R.string.dns_global_desc)
        textON = AppManager.dependencies.getLocalizedStrings().resolveString(R.string.user_on)
        textOFF = AppManager.dependencies.getLocalizedStrings().resolveString(R.string.user_off)
        localDnsSwitch = v.findViewById<View>(R.id.local_dns_switch) as AnimatedTextView
        globalDnsSwitch = v.findViewById<View>(R.id.global_dns_switch) as AnimatedTextView

        // Both start at OFF until the onStart result replaces them.
        localDnsSwitch.text = textOFF
        globalDnsSwitch.text = textOFF

        // Clicking the local switch sets both labels to ON and removes only its own listener, so
        // later local clicks do nothing until the view is rebuilt; the global switch keeps
        // reacting.
        localDnsSwitch.setOnClickListener {
            localDnsSwitch.text = textON
            globalDnsSwitch.text = textON
            localDnsSwitch.setOnClickListener(null)
            // The coroutine belongs to uiScope and is cancelled with the view; if getNetworkState
            // throws, the alert is shown and the labels keep the ON text just set.
            uiScope.launch(Dispatchers.Main) {
                try {
                    dnsRepository.getNetworkState()
                } catch (throwable: Throwable) {
                    AlertHelper.showGenericError(R.string.set_do_not_sell_info_error, throwable, dnsRepository)
                }
            }
        }

        // Unlike the local switch, this listener stays attached, so every click launches another
        // getNetworkState call.
        globalDnsSwitch.setOnClickListener {
            globalDnsSwitch.text = textON
            localDnsSwitch.text = textON
            uiScope.launch(Dispatchers.Main) {
                try {
                    dnsRepository.getNetworkState()
                } catch (throwable: Throwable) {
                    AlertHelper.showGenericError(R.string.set_do_not_sell_info_error, throwable, dnsRepository)
                }
            }
        }
        return v
    }

    override fun onResume() {
        super.onResume()
        titleView?.apply { TimeFormatter.refreshView(this) }
    }

    override fun onDestroyView() {
        // Cancels any click coroutine still running before the view goes away.
        uiScope.cancel()
        super.onDestroyView()
    }

    override fun onStop() {
        dnsDisposer?.invoke()
        dnsDisposer = null
        super.onStop()
    }

    override fun onStart() {
        super.onStart()

        // This runs on every start. A result sets each label from its DNS flag; a failure ends in
        // disableDnsSwitch, which resets both labels to OFF whatever argument it gets.
        val subscription = dnsRepository.getDnsResultSingle().observeOn(AndroidSchedulers.mainThread())
            .subscribe({ result ->
                localDnsSwitch.text = if (result.localDnsEnabled) textON else textOFF
                globalDnsSwitch.text = if (result.globalDnsEnabled) textON else textOFF
            }, { failure: Throwable ->
                disableDnsSwitch(false)
            })
        dnsDisposer = { subscription.dispose() }
    }

    private fun disableDnsSwitch(enable: Boolean) {
        globalDnsSwitch.text = textOFF
        localDnsSwitch.text = textOFF
    }

    /**
     * Left and right are consumed so they never reach seeking. Other keys are passed to super, and
     * its result is returned.
     */
    override fun handleSeekKey(event: KeyEvent): Boolean {
        when (event.keyCode)  {
            KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT -> return true
            else -> return super.handleSeekKey(event)
        }
    }

    /** The DNS settings source the switches show (the DNS state consumer, app.di.ActionDispatcher kind 19, checks it). */
    val dnsSettings: DnsSource get() = dnsRepository

    /** The DNS source that this screen's error alerts hand over (AlertHelper.showGenericError). */
    val errorHandler: DnsSource get() = dnsRepository
}
