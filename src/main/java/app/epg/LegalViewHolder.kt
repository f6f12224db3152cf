package app.epg

import android.view.View
import android.widget.ScrollView
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView

/**
 * The views of the TV legal screen (layout fragment_legal_with_policies), as LegalFragment finds
 * them when it inflates the layout; [root] is the scroll view that holds them.
 */
class LegalViewHolder(
    @JvmField val root: ScrollView,
    @JvmField val legalFragmentTitle: LocalizedTextView,
    @JvmField val legalPersonalInformation: AnimatedTextView,
    @JvmField val legalPersonalInformationArrow: View,
    @JvmField val legalPrivacyCenterItem: AnimatedTextView,
    @JvmField val legalPrivacyCenterItemArrow: View,
    @JvmField val legalPrivacyPolicyItem: AnimatedTextView,
    @JvmField val legalPrivacyPolicyArrow: View,
    @JvmField val legalThirdCopyrightItem: AnimatedTextView,
    @JvmField val legalThirdCopyrightItemArrow: View,
    @JvmField val legalUsageItemArrow: View,
    @JvmField val legalUsageItem: AnimatedTextView,
    @JvmField val legalReportItem: AnimatedTextView,
    @JvmField val legalDnsArrow: View
) {
    // The rows under the names of the older legal screen's click handler (app.ui.util.ClickDispatcher kind 11).
    /** The do-not-sell (personal information) row. */
    val dnsButton: View
        get() = legalPersonalInformation
    val privacyCenterButton: View
        get() = legalPrivacyCenterItem
    val privacyPolicyButton: View
        get() = legalPrivacyPolicyItem
    /** The terms-of-use row. */
    val termsButton: View
        get() = legalUsageItem
    /** This layout has no accessibility-statement row. */
    val accessibilityButton: View?
        get() = null
    /** This layout has no Nielsen measurement row. */
    val nielsenButton: View?
        get() = null
}
