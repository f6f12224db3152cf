package com.symerex.client.connect.tv

import alert.AlertDialogBase
import android.content.Intent
import android.view.KeyEvent

/**
 * The TV main screen as its host activity ([TVMainActivity]) sees it: the activity hands it the
 * alerts queued for the screen, the remote's keys, new launch intents (deep links), the moment
 * its fragments resume and the loss of the picture-behind mode.
 */
interface AlertState {

    /** @return whether the alert was shown here */
    fun showAlert(alert: AlertDialogBase): Boolean

    /** The key event before the key code handlers; @return whether it was consumed */
    fun onKeyDown(event: KeyEvent): Boolean

    fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean

    fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean

    fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean

    fun onNewIntent(intent: Intent?)

    fun onResumeFragments()

    fun isOverlayShowing(): Boolean

    fun dismissHelperOverlay()

    fun onVisibleBehindCanceled()
}
