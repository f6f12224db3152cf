/*
 * Activity that shows one "See All" sub-navigation page, built from intent extras. On create, and
 * again on every refreshUI call, it builds a new page fragment and puts it in the container. A
 * page is built only when the intent data's encoded path equals the localized see_all string;
 * otherwise nothing is shown or changed. The fragment and its title travel together as a Pair. The
 * title is then set on the action bar and joined with the localized "back" text to form the
 * description for the toolbar's first child.
 */
package com.symerex.client.connect.mobile

import alert.ErrorAlert
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.mobile.home.subnav.SubNavigationChildFragment
import com.symerex.client.util.TextFormatter
import pages.SubNavigationPage
import app.disk.LocalizedStrings
import subnav.SubNavigationSource

class MobileFragmentContainerActivity : BaseDetailActivity() {
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.mobile_fragment_container)
        showSubNavigation()
    }

    /**
     * The string argument is ignored. Each refresh replaces the current page with a newly built
     * fragment.
     */
    override fun refreshUI(str: String?) {
        showSubNavigation()
    }

    override fun getScreenName(): String = "See All"

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null

    fun showSubNavigation() {
        val stringProvider: LocalizedStrings = AppManager.dependencies.getLocalizedStrings()

        val pair: Pair<Fragment, String>? =
            if (intent?.data?.encodedPath == stringProvider.getString(R.string.see_all)) {
                // Missing extras become empty strings, so the page is still built with blank
                // fields.
                val pageTitle = intent.getStringExtra("sub_navigation_page_title").orEmpty()
                val pageContentUrl = intent.getStringExtra("sub_navigation_page_source_query").orEmpty()
                val itemTemplate = intent.getStringExtra("sub_navigation_page_item_template").orEmpty()
                val searchRefTypes = intent.getStringExtra("sub_navigation_page_search_ref_types").orEmpty()
                SubNavigationSource(SubNavigationPage(pageTitle, pageContentUrl, itemTemplate, searchRefTypes))
                    .let { SubNavigationChildFragment(it) to pageTitle }
            } else null

        pair?.apply {
            // commitAllowingStateLoss lets the replace go through even after the activity has
            // saved its state.
            supportFragmentManager.beginTransaction()
                .replace(R.id.subnav_page_fragment_container, first, null)
                .commitAllowingStateLoss()
            logScreenChanged()
            val description = TextFormatter.joinDescription(
                second,
                AppManager.dependencies.getLocalizedStrings().getString(R.string.back)
            )
            supportActionBar?.apply {
                n(true)
                q()
                x(second)
                // Only when the toolbar has at least one child does its first child get the
                // title-plus-back description.
                if (toolbar.childCount > 0) {
                    toolbar.getChildAt(0).contentDescription = description
                }
            }
        }
    }
}
