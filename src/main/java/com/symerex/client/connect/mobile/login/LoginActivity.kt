package com.symerex.client.connect.mobile.login

import alert.ErrorAlert
import android.os.Bundle
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R

/**
 * The phone's sign-in screen, started by the credentials prompt when the app needs a user's
 * credentials. It shows the LoginFragment, which broadcasts the validated credentials and stays
 * until the login sequence ends; as a phone screen (BaseDetailActivity) it shows the alerts that
 * sequence queues meanwhile and hands the permission prompt's answer to the app's permission flow.
 */
class LoginActivity : BaseDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, LoginFragment())
                .commit()
        }
    }

    override fun getScreenName(): String = "Sign In"

    override fun refreshUI(action: String?) {}

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null
}
