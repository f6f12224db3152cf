package app.nielsen

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import app.screens.PlaybackBaseFragment
import nielsen.NielsenMediaTracker

/**
 * The TV page where the user opts out of Nielsen measurement: the measurement SDK's opt-out page,
 * shown in place (the legal screen opens it only when the URL is valid).
 */
class NielsenOptOutFragment : PlaybackBaseFragment() {

    override fun getTitle(): String = "Nielsen Opt Out"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val page = WebView(inflater.context)
        // Links on the page (the opt-out choice) stay in this view.
        page.webViewClient = WebViewClient()
        page.loadUrl(NielsenMediaTracker.getOptOutUrl())
        return page
    }
}
