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
)
