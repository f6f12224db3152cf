/*
 * Shows a configured sign-up web page, with ParentBridge attached, and closes it when loading
 * fails, when a timeout fires, or when the page asks. onCreateView builds the URL and records it,
 * starts the load, installs the bridge and posts the timeout. The WebViewClient keeps
 * loadedPageUrl current for the bridge's origin check and cancels the timeout on finish or error.
 * A finished load stores "true" under a per-account key, while the timeout task stores "false".
 * Every close runs CloseScreenRunnable on the UI thread.
 */
package app.profile

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.constraintlayout.widget.ConstraintLayout
import app.screens.PlaybackBaseFragment
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.CallbackAdapter
import com.symerex.client.connect.core.util.BuildInfo
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.util.StringUtils
import storage.KeyValueStore

class SignUpFragment : PlaybackBaseFragment() {
    lateinit var layout: ConstraintLayout
    lateinit var pageHandler: Handler
    lateinit var model: SignUpModel
    /**
     * One shared instance, so each removeCallbacks call cancels exactly the task posted in
     * onCreateView.
     */
    val mPageTimeoutTask = PageTimeoutRunnable(this)
    lateinit var webView: WebView

    /**
     * Read by ParentBridge on the JavaScript bridge thread, so writes from the main thread must be
     * visible there.
     */
    @Volatile
    var signUpPageUrl: String? = null

    /**
     * Tracks the web view's current URL, including in-page history changes, so the bridge checks
     * where the page actually is now.
     */
    @Volatile
    var loadedPageUrl: String? = null

    /**
     * Safe to call from the bridge thread, because the close step is handed to the UI thread.
     * Nothing happens if the fragment has no activity.
     */
    fun showErrorAndClose() {
        activity?.runOnUiThread(CloseScreenRunnable(this))
    }

    override fun getTitle(): String = SignUpFragment::class.java.simpleName

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        showActionBar = false
        showBottomNavigation = false
        showMiniPlayer = false
    }

    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        val inflate: View = layoutInflater.inflate(R.layout.layout_ott_signup_web_page_fragment, viewGroup, false)
        webView = inflate.findViewById<View>(R.id.ott_signup_screen) as WebView
        layout = inflate.findViewById<View>(R.id.webview_container) as ConstraintLayout
        pageHandler = Handler(Looper.getMainLooper())
        webView.settings.javaScriptEnabled = true
        controlsInterface!!.showProgress()
        AppLogger.getInstance().info(TAG, "Loading OTT Sign Up Screen")
        val pageUrl = (model.clientConfig as ClientConfig).getString("ott_signup_page_url").replace("{CARRIER}", BuildInfo.getCarrier())
        signUpPageUrl = pageUrl
        webView.loadUrl(pageUrl)
        // The page reads the current profile and device through this bridge.
        webView.addJavascriptInterface(
            ParentBridge(this, DeviceSessionInfo().apply {
                val profileManager = model.profileManager as ProfileManager
                activeProfileId = profileManager.activeProfileId
                // This info is a snapshot taken once at view creation. A null account id is sent
                // to the page as "".
                accountId = profileManager.accountId ?: ""
                externalUserId = profileManager.externalUserId
                deviceId = com.symerex.client.util.DeviceUtils.getClientDeviceId(AppManager.appContext)
                carrier = BuildInfo.getCarrier()
            }),
            "ParentInterface"
        )
        // Close the screen if the page does not finish loading in time.
        pageHandler.postDelayed(mPageTimeoutTask, AppManager.dependencies.getClientConfig().getLong("ott_signup_page_timeout_duration"))
        webView.setWebViewClient(object : WebViewClient() {
            override fun onPageStarted(webView: WebView?, str: String?, favicon: Bitmap?) {
                loadedPageUrl = str
                super.onPageStarted(webView, str, favicon)
            }

            override fun doUpdateVisitedHistory(webView: WebView?, str: String?, isReload: Boolean) {
                loadedPageUrl = str
                super.doUpdateVisitedHistory(webView, str, isReload)
            }

            override fun onPageFinished(webView: WebView?, str: String?) {
                // Cancelling here keeps the timeout from closing a page that has loaded.
                pageHandler.removeCallbacks(mPageTimeoutTask)
                AppLogger.getInstance().info(TAG, "Loaded OTT Sign Up Screen")
                super.onPageFinished(webView, str)
                controlsInterface!!.hideProgress()
                this@SignUpFragment.webView.setVisibility(View.VISIBLE)
                val signUpModel = model
                val accountId = (signUpModel.profileManager as ProfileManager).accountId
                // Only accounts with a non-empty id get a flag, and each account has its own key.
                if (StringUtils.isNotEmpty(accountId)) {
                    (signUpModel.preferenceStore as KeyValueStore).putString("ott_signup_screen_displayed_" + accountId!!, true.toString())
                }
            }

            // On current WebView versions this callback also fires for failed subresources, and
            // each call closes the screen.
            override fun onReceivedError(webView: WebView?, webResourceRequest: WebResourceRequest?, webResourceError: WebResourceError?) {
                AppLogger.getInstance().info(TAG, "Failed to Load OTT Sign Up Screen")
                super.onReceivedError(webView, webResourceRequest, webResourceError)
                controlsInterface!!.hideProgress()
                pageHandler.removeCallbacks(mPageTimeoutTask)
                activity?.runOnUiThread(CloseScreenRunnable(this@SignUpFragment))
            }
        })
        return inflate
    }

    override fun onDestroyView() {
        // The timeout task touches webView and the controls, so it must not run once the view is
        // gone.
        pageHandler.removeCallbacks(mPageTimeoutTask)
        super.onDestroyView()
    }

    companion object {
        const val TAG = "OTTAppSignUpFragment"

        /**
         * CloseScreenRunnable reads this field, clears it and then detaches the step, so each
         * assignment is acted on at most once.
         */
        @JvmField
        var sharedProfile: CallbackAdapter? = null
    }
}
