/*
 * Shows a network's page. onCreate reads the network id, display name and screen configuration
 * from the intent's URI, puts the name in the header, and passes the id and configuration to a
 * FeaturedNetworkFragment added to the network container. Later refreshUI calls reach that
 * fragment, and any other BaseTabFragment on the page, through onNavigate. Each resume first
 * clears the logger's content data.
 */
package com.symerex.client.connect.mobile.details

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.mobile.BaseDetailActivity
import com.symerex.client.connect.mobile.BaseTabFragment
import com.symerex.client.connect.mobile.FeaturedNetworkFragment
import com.symerex.client.connect.mobile.R
import com.symerex.client.util.StringUtils
import contentdetails.DetailsNavigationHandler
import alert.ErrorAlert

/** This activity represents the browsing network page */
class NetworkDetailsActivity : BaseDetailActivity() {

  override fun getScreenName(): String {
    return "DetailPage/Network"
  }

  lateinit var networkName: TextView
  lateinit var logoImage: ImageView

  override fun getOnErrorListener(): ErrorAlert.ErrorListener? {
    return null
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_network_details)
    logoImage = findViewById(R.id.network_logo)
    networkName = findViewById(R.id.network_name)

    // set toolbar title to empty string
    setupActionBar()
    toolbar.setTitle("")
    val uri = intent.data
    var networkId = ""
    var entitlementIds: String? = ""
    var networkDisplayName: String? = ""
    if (uri != null) {
      val segments = StringUtils.emptyIfNull(uri.pathSegments)
      // With path segments ["network", "abc"], networkId becomes "abc". With no segments, or no
      // URI, it stays empty.
      if (StringUtils.isNotEmpty(segments)) {
        // the network id is the last path segment
        networkId = segments!![segments.size - 1] as String
      }
      // Query parameters are read only from hierarchical URIs, since Android's Uri rejects
      // getQueryParameter on opaque ones. For an opaque URI the display name stays empty even when
      // an id was found.
      if (uri.isHierarchical) {
        networkDisplayName = uri.getQueryParameter("itemDisplayName")
        // use display name from uri if exists
        // otherwise use the one in path
        if (networkDisplayName == null) {
          networkDisplayName = networkId
        }
        entitlementIds = uri.getQueryParameter("screenConfiguration")
        if (entitlementIds == null) {
          entitlementIds = ""
        }
      }
    }
    networkName.text = networkDisplayName
    networkName.contentDescription = networkDisplayName
    networkName.requestFocus()
    val bundle = Bundle()
    bundle.putString("network", networkId)
    // entitlementIds cannot be null here: it starts empty, and a missing query parameter is
    // replaced by empty. So the argument is added only when the URI carried a non-empty
    // screenConfiguration.
    if (entitlementIds!!.isNotEmpty()) {
      bundle.putString("child_screen_config", entitlementIds)
    }
    val fragment = FeaturedNetworkFragment(DetailsNavigationHandler(this))
    fragment.arguments = bundle
    val supportFragmentManager = supportFragmentManager
    val fragmentTransition = supportFragmentManager.beginTransaction()
    fragmentTransition.add(
      R.id.network_container,
      fragment,
      ""
    )
    fragmentTransition.commit()
  }

  override fun onResume() {
    // reset the content data
    AppLogger.getInstance().contentInfo.updateContentData(null)
    super.onResume()
  }

  override fun refreshUI(data: String?) {
    val fragments = supportFragmentManager.fragments
    for (fragment in fragments) {
      // Fragments of other types are skipped, and data is passed on as given, null included.
      if (fragment is BaseTabFragment) {
        (fragment as BaseTabFragment).onNavigate(data)
      }
    }
  }
}
