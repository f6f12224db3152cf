package com.symerex.client.connect.core.recording

/**
 * What a series "keep at most" picker tells the screen that opened it: a new count was chosen
 * ([onOptionsChanged], the chosen value; -1 keeps every episode), or the picker was closed without
 * a change ([onClose]).
 */
interface OptionsListener {

    fun onOptionsChanged(value: Int)

    fun onClose()
}
