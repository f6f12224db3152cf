package com.symerex.client.connect.mobile.login

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.symerex.client.connect.mobile.R

/**
 * The phone's sign-in screen, started by the credentials prompt when the app needs a user's
 * credentials. It shows the LoginFragment, which broadcasts the validated credentials.
 */
class LoginActivity : AppCompatActivity() {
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

    /** The user's answer to the login sequence's permission prompt goes to the app's permission flow. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        com.symerex.client.connect.core.util.PermissionFlow.getInstance().onPermissionsResult(requestCode, permissions, grantResults, this)
    }
}
