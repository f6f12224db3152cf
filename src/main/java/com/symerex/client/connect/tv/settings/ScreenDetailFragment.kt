package com.symerex.client.connect.tv.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.settings.legal.DNSFragment

/**
 * One legal text of the TV settings (privacy center, do-not-sell, privacy policy, third-party
 * notices, terms of use), chosen by the screen type in the arguments under
 * [SCREEN_NAME_ARGUMENT_KEY]; the text is the localized dictionary's "<type>_text" entry. The do-not-sell type
 * holds the do-not-sell switches (legal.DNSFragment, which the older legal click handler opens for the same row).
 */
class ScreenDetailFragment : PlaybackBaseFragment() {

    private val screenType: String
        get() = arguments?.getString(SCREEN_NAME_ARGUMENT_KEY) ?: TV_EULA

    override fun getTitle(): String = "Legal: $screenType"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        if (screenType == DO_NOT_SELL) {
            val frame = android.widget.FrameLayout(context).apply { id = R.id.legal_detail_container }
            if (childFragmentManager.findFragmentById(frame.id) == null) {
                childFragmentManager.beginTransaction().replace(frame.id, DNSFragment()).commit()
            }
            return frame
        }
        val text = TextView(context)
        text.text = AppManager.dependencies.getLocalizedStrings().lookupString(screenType + "_text")
        text.isFocusable = true
        val scroll = ScrollView(context)
        scroll.addView(text)
        return scroll
    }

    companion object {
        const val SCREEN_NAME_ARGUMENT_KEY = "screen_name_argument_key"
        const val PRIVACY_CENTER = "privacy_center"
        const val DO_NOT_SELL = "do_not_sell"
        const val PRIVACY_POLICY = "privacy_policy"
        const val THIRD_PARTY = "third_party"
        const val TV_EULA = "tv_eula"
    }
}
