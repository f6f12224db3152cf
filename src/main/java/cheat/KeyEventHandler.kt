package cheat

import android.view.KeyEvent
import ui.channelnumber.ChannelNumberPresenter

/**
 * A TV screen's own handling of the remote's keys, which gets them before the screen's default
 * handling; [kind] is the form the screens make it with (28: the number keys of a browse
 * screen). Digit keys go to the [channelNumberPresenter], which tunes to the typed channel.
 */
class KeyEventHandler(val kind: Int) {

    /** Takes the digits typed on the remote. */
    var channelNumberPresenter: ChannelNumberPresenter? = null

    /** Same as [channelNumberPresenter] (the name some screens set it by). */
    var callback: ChannelNumberPresenter?
        get() = channelNumberPresenter
        set(value) {
            channelNumberPresenter = value
        }

    /** A released key: digits are typed into the channel number. @return whether it was taken */
    fun handleKey(keyCode: Int, event: KeyEvent): Boolean {
        val presenter = channelNumberPresenter ?: return false
        if (event.action != KeyEvent.ACTION_UP || keyCode < KeyEvent.KEYCODE_0 || keyCode > KeyEvent.KEYCODE_9) {
            return false
        }
        presenter.onDigitEntered(keyCode - KeyEvent.KEYCODE_0)
        return true
    }

    /** Any key event, as the TV main screen hands it on: see [handleKey]. */
    fun dispatch(event: KeyEvent): Boolean = handleKey(event.keyCode, event)

    /** The screen whose keys are handled, when made for an activity (kind 0). */
    var activity: android.app.Activity? = null

    /** Made for [activity]'s keys (LoginFragment's provider step, its only user of this form). */
    constructor(activity: android.app.Activity) : this(0) {
        this.activity = activity
    }
}
