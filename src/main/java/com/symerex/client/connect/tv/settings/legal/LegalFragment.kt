/*
 * Builds the legal settings menu: a scrolling list of rows, each with an arrow, that open legal
 * text screens. onCreateView inflates the layout, insists on every child view and packs them into
 * legalView. onViewCreated then shows or hides rows by client config and feature flags and
 * attaches the shared click listener. A click records the row's id in focusId and either opens a
 * ScreenDetailFragment with a screen type or, for the report row, launches the message activity;
 * onResume uses focusId to put focus back on that row. onStart and onViewCreated read legalView,
 * so they rely on onCreateView having set it.
 */
package com.symerex.client.connect.tv.settings.legal

import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView

import androidx.viewbinding.ViewBindings

import app.epg.LegalViewHolder
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.tv.BrowseController

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.featureflags.FeatureFlags
import com.symerex.client.connect.core.ui.AnimatedTextView
import com.symerex.client.connect.core.ui.LocalizedTextView
import com.symerex.client.connect.core.util.AlertHelper
import com.symerex.client.connect.core.util.DeviceType
import com.symerex.client.connect.core.util.TimeFormatter
import com.symerex.client.connect.tv.R
import com.symerex.client.connect.tv.settings.ScreenDetailFragment

class LegalFragment : PlaybackBaseFragment() {

    companion object {
        const val INITIAL_STATE = 0
    }

    /**
     * -1 is View.NO_ID, for which findViewById returns null, so onResume falls back to the first
     * focusable view until a row is clicked.
     */
    private var focusId: Int = -1
    lateinit var legalView: LegalViewHolder

    /**
     * focusId is written before the switch, so an id matching no branch is still remembered even
     * though nothing opens.
     */
    private val itemClickListener = View.OnClickListener {
        focusId = it.id
        when (it.id) {
            R.id.legal_privacy_center_item -> openScreen(ScreenDetailFragment.PRIVACY_CENTER)
            R.id.legal_personal_information -> openScreen(ScreenDetailFragment.DO_NOT_SELL)
            R.id.legal_privacy_policy_item -> openScreen(ScreenDetailFragment.PRIVACY_POLICY)
            R.id.legal_third_copyright_item -> openScreen(ScreenDetailFragment.THIRD_PARTY)
            R.id.legal_usage_item -> openScreen(ScreenDetailFragment.TV_EULA)
            R.id.legal_report_item -> {
                // The report row opens no detail screen; it starts the message activity with the
                // LEGAL alert type, and requireActivity throws if the fragment is not attached.
                AlertHelper.launchMessageActivity(requireActivity(), MessageAlert.AlertType.LEGAL)
            }
        }
    }

    /**
     * Looks both views up again by id, so the layout must contain them and the item must be an
     * AnimatedTextView or the cast throws. With flagIsOn false both become GONE, which takes them
     * out of layout and focus order.
     */
    private fun setupItem(v: View, itemId: Int, arrowId: Int, flagIsOn: Boolean) {
        val item = v.findViewById<View>(itemId) as AnimatedTextView
        val arrow = v.findViewById<View>(arrowId)
        // Pointing left and right focus at the item itself keeps D-pad left and right on this row.
        item.nextFocusLeftId = item.id
        item.nextFocusRightId = item.id
        item.setOnClickListener(itemClickListener)
        val visibility = if (flagIsOn) View.VISIBLE else View.GONE
        item.visibility = visibility
        arrow.visibility = visibility
    }

    private fun openScreen(screenType: String) {
        val detailsFragment = ScreenDetailFragment()
        val arguments = Bundle()
        // The screen type travels in the arguments bundle under this key.
        arguments.putString("screen_name_argument_key", screenType)
        detailsFragment.arguments = arguments
        // uiInterface must be set by now; the !! throws NullPointerException otherwise.
        uiInterface!!.show(detailsFragment, true)
    }

    override fun getTitle(): String = "Legal"

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View {
        keyHandlingEnabled = false
        // With a null parent, the root's layout attributes aren't applied against container.
        val v =
            inflater.inflate(R.layout.fragment_legal_with_policies, null, false)
        // Every child view of the layout is required; the first missing one fails the inflation
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: ".plus(v.resources.getResourceName(id)))
        val title = ViewBindings.findChildViewById<LocalizedTextView>(v, R.id.legal_fragment_title)
            ?: throw missingView(R.id.legal_fragment_title)
        val personalInformation = ViewBindings.findChildViewById<AnimatedTextView>(v, R.id.legal_personal_information)
            ?: throw missingView(R.id.legal_personal_information)
        val personalInformationArrow = ViewBindings.findChildViewById<View>(v, R.id.legal_personal_information_arrow)
            ?: throw missingView(R.id.legal_personal_information_arrow)
        val privacyCenterItem = ViewBindings.findChildViewById<AnimatedTextView>(v, R.id.legal_privacy_center_item)
            ?: throw missingView(R.id.legal_privacy_center_item)
        val privacyCenterArrow = ViewBindings.findChildViewById<View>(v, R.id.legal_privacy_center_item_arrow)
            ?: throw missingView(R.id.legal_privacy_center_item_arrow)
        val privacyPolicyItem = ViewBindings.findChildViewById<AnimatedTextView>(v, R.id.legal_privacy_policy_item)
            ?: throw missingView(R.id.legal_privacy_policy_item)
        val privacyPolicyArrow = ViewBindings.findChildViewById<View>(v, R.id.legal_privacy_policy_arrow)
            ?: throw missingView(R.id.legal_privacy_policy_arrow)
        val thirdCopyrightItem = ViewBindings.findChildViewById<AnimatedTextView>(v, R.id.legal_third_copyright_item)
            ?: throw missingView(R.id.legal_third_copyright_item)
        val thirdCopyrightArrow = ViewBindings.findChildViewById<View>(v, R.id.legal_third_copyright_item_arrow)
            ?: throw missingView(R.id.legal_third_copyright_item_arrow)
        val usageArrow = ViewBindings.findChildViewById<View>(v, R.id.legal_usage_item_arrow)
            ?: throw missingView(R.id.legal_usage_item_arrow)
        val usageItem = ViewBindings.findChildViewById<AnimatedTextView>(v, R.id.legal_usage_item)
            ?: throw missingView(R.id.legal_usage_item)
        val reportItem = ViewBindings.findChildViewById<AnimatedTextView>(v, R.id.legal_report_item)
            ?: throw missingView(R.id.legal_report_item)
        val dnsArrow = ViewBindings.findChildViewById<View>(v, R.id.legal_dns_arrow)
            ?: throw missingView(R.id.legal_dns_arrow)
        // The cast requires the layout's root to be a ScrollView; otherwise a ClassCastException
        // ends the inflation.
        legalView = LegalViewHolder(
            v as ScrollView,
            title,
            personalInformation,
            personalInformationArrow,
            privacyCenterItem,
            privacyCenterArrow,
            privacyPolicyItem,
            privacyPolicyArrow,
            thirdCopyrightItem,
            thirdCopyrightArrow,
            usageArrow,
            usageItem,
            reportItem,
            dnsArrow
        )
        return v
    }

    override fun onResume() {
        super.onResume()
        // Example: after clicking the privacy policy row focusId holds its id, so returning to
        // this screen focuses that row. With focusId -1 or an id no longer in the view, the first
        // focusable view in FOCUS_DOWN order gets focus, and nothing does if there is none.
        val focusableChild = view?.findViewById<View>(focusId)
        if (focusableChild != null) {
            focusableChild.requestFocus()
            TimeFormatter.refreshView(focusableChild)
        } else view?.getFocusables(View.FOCUS_DOWN)?.getOrNull(0)?.requestFocus()
    }

    override fun onStart() {
        super.onStart()
        // Announces the title only on Android TV devices.
        if (AppManager.deviceType == DeviceType.ANDROID_TV) {
            AppManager.dependencyProvider.getAccessibilityHelper()
                .announce(legalView.legalFragmentTitle.text.toString())
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?): Unit {
        // This row's visibility comes from the client config boolean enable_nielsen_logging, not
        // from a feature flag.
        setupItem(
            v, R.id.legal_personal_information, R.id.legal_personal_information_arrow,
            AppManager.dependencies.getClientConfig().getBoolean("enable_nielsen_logging")
        )
        // The report row skips setupItem: it is always visible and has no arrow to toggle, but
        // gets the same listener and focus pinning.
        val report: AnimatedTextView = legalView.legalReportItem
        report.apply {
            visibility = View.VISIBLE
            setOnClickListener(itemClickListener)
            nextFocusLeftId = id
            nextFocusRightId = id
        }

        (FeatureFlags.enableDoNotSellPersonalInformation).let {
            setupItem(v, R.id.legal_privacy_center_item, R.id.legal_privacy_center_item_arrow, it) }
        setupItem(v, R.id.legal_privacy_policy_item, R.id.legal_privacy_policy_arrow,
            FeatureFlags.enableDoNotSellPersonalInformation)
        setupItem(v, R.id.legal_third_copyright_item, R.id.legal_third_copyright_item_arrow,
            FeatureFlags.enablePrivacyCenter )
        // Assigning paintFlags replaces every flag the text had with DITHER_FLAG alone.
        legalView.legalReportItem.paintFlags = Paint.DITHER_FLAG
        setupItem(v, R.id.legal_usage_item, R.id.legal_usage_item_arrow,
            FeatureFlags.enablePrivacyPolicy )
    }

    /** The last clicked row, under the name the older legal click handler (app.ui.util.ClickDispatcher kind 11) keeps it by. */
    var lastClickedViewId: Int
        get() = focusId
        set(value) {
            // Writing here changes which row onResume focuses next.
            focusId = value
        }

    /** Where the legal screens open. */
    val navigator: BrowseController
        get() = uiInterface!!

    /** Opens the legal text of [screenName] (a ScreenDetailFragment screen type). */
    fun openLegalScreen(screenName: String) = openScreen(screenName)
}
