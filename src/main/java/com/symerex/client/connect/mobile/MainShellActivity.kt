package com.symerex.client.connect.mobile

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import app.deeplink.LogTagHolder
import app.ui.DispatchRunnable
import com.symerex.client.connect.core.ActivityDelegateFragment

/**
 * The app's shell activity: once up it routes the launch (app.ui.DispatchRunnable kind 22). On
 * Fire TV it hosts the TV main screen through [delegateHost]; elsewhere it passes the launch's
 * deep link on (or opens home, telling whether a new app session began) and finishes.
 */
class MainShellActivity : AppCompatActivity() {

    val logTag: String = "MainShellActivity"

    /** The tag the deep-link routing logs under. */
    val deepLinkHelper = LogTagHolder()

    val delegateHost = DelegateHost()

    /** Shows the screen this activity delegates to, in the TV main screen's layout. */
    inner class DelegateHost {
        fun attach(fragment: ActivityDelegateFragment) {
            setContentView(com.symerex.client.connect.tv.R.layout.activity_tv_main)
            supportFragmentManager.beginTransaction()
                .replace(com.symerex.client.connect.tv.R.id.tv_controller_fragment, fragment)
                .commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a configuration change the fragment manager restores the delegate itself.
        if (savedInstanceState == null) {
            Handler(Looper.getMainLooper()).post(DispatchRunnable(this, 22))
        }
    }

    companion object {
        /** The app session id seen at the last routed launch; a different one means a new session. */
        @JvmStatic
        var lastSessionId: String? = null
    }
}
