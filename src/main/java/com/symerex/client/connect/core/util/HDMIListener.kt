package com.symerex.client.connect.core.util

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.media.AudioDeviceCallback
import android.media.AudioManager
import android.view.Display

/**
 * Follows the HDMI (and wireless display) output of the device: the cable and display broadcasts
 * it is registered for, the HDMI audio devices that [audioDeviceCallback] sees, and the displays
 * that [stateReceiver] watches. Each change of the output state is told to [callback].
 */
open class HDMIListener : BroadcastReceiver() {

    /** Hears a change of the HDMI output state. */
    interface Callback {
        fun onHdmiStateChanged()
    }

    var callback: Callback? = null

    /** The audio device callback registered for this listener on API 23 and above. */
    var audioDeviceCallback: AudioDeviceCallback? = null

    /** Watches the displays added, removed or changed while this listener lives. */
    var stateReceiver: StateReceiver? = null

    @Volatile
    private var hdmiConnected = false

    fun isHdmiConnected(): Boolean = hdmiConnected

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.action) {
            "HDMI_CABLE_CONNECTED" -> setHdmiConnected(true)
            "HDMI_CABLE_DISCONNECTED" -> setHdmiConnected(false)
            "android.intent.action.HDMI_PLUG" -> setHdmiConnected(intent.getBooleanExtra("state", false))
            AudioManager.ACTION_HDMI_AUDIO_PLUG ->
                setHdmiConnected(intent.getIntExtra(AudioManager.EXTRA_AUDIO_PLUG_STATE, 0) == 1)
            // Vendor HDMI and wireless display broadcasts carry no common extra: the state is read
            // from the displays the system has now.
            else -> setHdmiConnected(hasPresentationDisplay(context))
        }
    }

    /** Sets the output state and tells [callback] when it changed. */
    fun setHdmiConnected(connected: Boolean) {
        if (hdmiConnected != connected) {
            hdmiConnected = connected
            callback?.onHdmiStateChanged()
        }
    }

    /** Stops watching displays and drops the callbacks. */
    open fun release() {
        stateReceiver?.unregister()
        stateReceiver = null
        audioDeviceCallback = null
        callback = null
    }

    /**
     * Registers itself with the DisplayManager of [context] and sets the listener's state from the
     * presentation displays each time a display comes, goes or changes.
     */
    class StateReceiver(val listener: HDMIListener, val context: Context) : DisplayManager.DisplayListener {

        private val displayManager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager?

        init {
            displayManager?.registerDisplayListener(this, null)
        }

        override fun onDisplayAdded(displayId: Int) = update()

        override fun onDisplayRemoved(displayId: Int) = update()

        override fun onDisplayChanged(displayId: Int) = update()

        private fun update() {
            listener.setHdmiConnected(hasPresentationDisplay(context))
        }

        fun unregister() {
            displayManager?.unregisterDisplayListener(this)
        }
    }

    companion object {
        /** True while the system offers a presentation display (an HDMI or wireless screen). */
        @JvmStatic
        fun hasPresentationDisplay(context: Context): Boolean {
            val manager = context.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager? ?: return false
            return manager.getDisplays(DisplayManager.DISPLAY_CATEGORY_PRESENTATION)
                .any { it.state == Display.STATE_ON }
        }
    }
}
