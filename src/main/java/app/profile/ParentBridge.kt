/*
 * Exposes to the sign-up page's JavaScript two calls that close the screen through the fragment,
 * and one that returns the session info as JSON. That JSON is handed out only while the web view's
 * current URL has the same scheme, host and port as the configured sign-up URL.
 */
package app.profile

import android.net.Uri
import android.webkit.JavascriptInterface
import com.google.gson.Gson

/** JavaScript bridge exposed to the sign-up page as "ParentInterface". */
class ParentBridge(val host: SignUpFragment, val userInfo: DeviceSessionInfo) {

    @JavascriptInterface
    fun handleSkipButton() {
        host.showErrorAndClose()
    }

    @JavascriptInterface
    fun getUserInfo(): String {
        // Gives "{}" when either URL is still unknown, the sign-up URL has no host, or the origins
        // differ. For example, an explicit ":443" against no port fails, since Uri.getPort gives
        // -1 when the port is absent.
        if (!isSignUpPageLoaded()) {
            return "{}"
        }
        return Gson().toJson(userInfo)
    }

    private fun isSignUpPageLoaded(): Boolean {
        val loaded = host.loadedPageUrl ?: return false
        val signUp = host.signUpPageUrl ?: return false
        val expected = Uri.parse(signUp)
        val actual = Uri.parse(loaded)
        val expectedHost = expected.host ?: return false
        return expected.scheme.equals(actual.scheme, ignoreCase = true) &&
            expectedHost.equals(actual.host, ignoreCase = true) &&
            expected.port == actual.port
    }

    @JavascriptInterface
    fun dismissScreen() {
        host.showErrorAndClose()
    }
}
