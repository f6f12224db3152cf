package com.symerex.client.connect.tv

import alert.AlertDialogBase
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import com.symerex.client.connect.core.BaseCoreActivity
import com.symerex.client.connect.core.UpdateListener
import com.symerex.client.connect.core.login.LoginStatus
import com.symerex.client.connect.core.util.StartupScreen

/**
 * The TV launcher (LEANBACK_LAUNCHER) and the TV app's only activity. It hosts the TV main screen,
 * [TvControllerFragment], in R.layout.activity_tv_main beside the views that screen reads from
 * its activity (progress bar, snack bar, FPS meter and debug overlay containers). The remote's
 * keys, new intents (deep links), resumed fragments and alerts go to that screen first.
 */
class TVMainActivity : BaseCoreActivity(), StartupScreen, UpdateListener {

    /** The TV main screen, once added. */
    val controller: TvControllerFragment?
        get() = supportFragmentManager.findFragmentById(R.id.tv_controller_fragment) as TvControllerFragment?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tv_main)
        // After a configuration change the fragment manager restores the screen itself.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.tv_controller_fragment, TvControllerFragment())
                .commitNow()
        }
    }

    /**
     * The start-up sequence is done (its activity step, ActivityInitTask, tells the startup screen): signed in, the
     * main screen runs its sign-in UI sequence (terms, sign-up, who is watching), as its onStart does when signed in.
     */
    override fun onReady() {
        val screen = controller ?: return
        if (screen.loginController.loginStatus == LoginStatus.LoggedIn) DeferredTvAction(screen, 0).run()
    }

    /** The event handler runs first, then the key code handler, then the activity's own. */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        val screen = controller ?: return super.onKeyDown(keyCode, event)
        return screen.onKeyDown(event) || screen.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent): Boolean {
        val screen = controller ?: return super.onKeyUp(keyCode, event)
        return screen.onKeyDown(event) || screen.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event)
    }

    override fun onKeyLongPress(keyCode: Int, event: KeyEvent): Boolean =
        controller?.onKeyLongPress(keyCode, event) == true || super.onKeyLongPress(keyCode, event)

    /** The new intent replaces the launch intent, so the screen routes its deep link on resume. */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        controller?.onNewIntent(intent)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()
        controller?.onResumeFragments()
    }

    @Deprecated("Picture-behind mode is gone from newer Android versions")
    override fun onVisibleBehindCanceled() {
        controller?.onVisibleBehindCanceled()
        super.onVisibleBehindCanceled()
    }

    /** The main screen shows its alerts itself; any it does not show goes the usual way. */
    override fun onAlert(alert: AlertDialogBase) {
        if (controller?.showAlert(alert) != true) {
            super.onAlert(alert)
        }
    }

    override fun logScreenView(screenName: String) {
        controller?.trackScreen(screenName)
    }
}
