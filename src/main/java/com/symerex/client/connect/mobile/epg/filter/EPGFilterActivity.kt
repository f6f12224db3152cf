/*
 * Shows the guide list for the currently selected filter: it sets the keyboard mode, inflates its
 * layout, titles the toolbar from the shared EpgStateHolder's selected filter and adds an
 * EPGFilterListFragment to the container, which loads and shows the programs.
 */
package com.symerex.client.connect.mobile.epg.filter

import alert.ErrorAlert
import android.os.Bundle
import android.view.MenuItem
import android.view.WindowManager
import android.widget.TextView
import com.symerex.client.connect.mobile.util.OrientationUtils as ViewUtils
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.epg.EpgStateHolder
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.R

class EPGFilterActivity: BaseDetailActivity() {

    override fun getOnErrorListener(): ErrorAlert.ErrorListener? = null

    private lateinit var filterListFragment: EPGFilterListFragment

    /**
     * Yields "Guide/" plus the display name, e.g. "Guide/Movies"; with no holder, filter or name
     * it falls back to "Guide/Unknown Filter".
     */
    override fun getScreenName() = EpgStateHolder.getInstance()?.selectedFilter?.display_name?.let { "Guide/$it" } ?: "Guide/Unknown Filter"

    override fun onCreate(savedInstanceState: Bundle?) {
        ViewUtils.prepareActivity(this)
        // Mobile devices show the soft keyboard on entry; others leave it to the system.
        if (AppManager.isMobile()) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
        }
        super.onCreate(savedInstanceState)

        setContentView(R.layout.epg_filter_activity)
        val header = findViewById<TextView>(R.id.txtToolbarTitle)
        toolbar = findViewById(R.id.toolbar)
        // With no selected filter the toolbar is never made the action bar, so the header keeps
        // its layout text and no up arrow appears.
        if (EpgStateHolder.getInstance().selectedFilter != null) {
            header.text = EpgStateHolder.getInstance().selectedFilter.display_name

            toolbar?.let { setSupportActionBar(it) }
            supportActionBar?.apply {
                setDisplayHomeAsUpEnabled(true)
                setHomeButtonEnabled(true)
                setDisplayShowTitleEnabled(false)
            }
        }
        filterListFragment = EPGFilterListFragment()
        supportFragmentManager.beginTransaction().apply {
            add(R.id.container, filterListFragment, null)
        }.commit()

        subscribeToDictionaryLanguageChangedObservable()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home)
            finish()
        // Returns true for every item, consuming all menu selections; only home closes the screen.
        return true
    }
    override fun refreshUI(resultContainer: String) {
    }
}
