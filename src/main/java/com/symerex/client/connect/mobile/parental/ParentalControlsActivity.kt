package com.symerex.client.connect.mobile.parental

import alert.ErrorAlert
import android.os.Bundle
import android.widget.FrameLayout
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R

/**
 * The phone's parental controls screen: the side menu's parental entry (MenuLayout, when the account has a PIN)
 * opens it by the app's link (url_scheme://deep_link_host + deep_link_path_parental_controls, manifest filter).
 * It shows the ParentalControlOptionFragment.
 */
class ParentalControlsActivity : BaseDetailActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragment_container })
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, ParentalControlOptionFragment()).commit()
        }
    }

    override fun getScreenName(): String = "Parental Controls"

    override fun refreshUI(action: String?) {}

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null
}
