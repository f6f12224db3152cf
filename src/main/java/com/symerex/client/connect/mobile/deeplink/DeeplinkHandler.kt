package com.symerex.client.connect.mobile.deeplink

import alert.ErrorAlert
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R
import com.symerex.client.connect.mobile.settings.DnsFragment
import com.symerex.client.connect.mobile.settings.PrivacyMenuFragment
import com.symerex.client.connect.mobile.settings.TermsOfServiceAgreementFragment

/**
 * The phone's link router for the app's own pages (url_scheme://deep_link_host + path), which the side menu's
 * entries open (MenuLayout.onMenuItemClick). A path that has a phone page shows it: /privacy the privacy page
 * (PrivacyMenuFragment), /legal the do-not-sell page with the licence agreement's link (DnsFragment), /vod-ppv-terms
 * the purchase terms (TermsOfServiceAgreementFragment, the dictionary's terms text). Any other
 * path (/help and /datasharing have no phone page in the tree) shows the link error over the screen below.
 */
class DeeplinkHandler : BaseDetailActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val page: Fragment? = when (intent?.data?.path) {
            getString(R.string.deeplink_path_privacy) -> PrivacyMenuFragment()
            getString(R.string.deeplink_path_legal) -> DnsFragment()
            getString(R.string.vod_ppv_tos_url) -> TermsOfServiceAgreementFragment().apply {
                viewModel.text = AppManager.dependencies.localizedStrings.lookupString("terms_of_service_text")
            }
            else -> null
        }
        if (page == null) {
            // The link error is deferrable: it shows on the screen that resumes after this one.
            ErrorAlert.ErrorAlertBuilder(ErrorType.DEEPLINK_ERROR).showAlert()
            finish()
            return
        }
        currentFragmentClass = page.javaClass.name
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(android.R.id.content, page).commit()
        }
    }

    override fun getScreenName(): String = intent?.data?.path.orEmpty()

    override fun refreshUI(action: String?) {}

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null
}
