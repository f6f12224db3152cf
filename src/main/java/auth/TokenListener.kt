/*
 * Callbacks for the outcome of a token refresh and for clearing a token.
 */
package auth

import com.symerex.client.auth.RefreshResult

interface TokenListener {
	fun onTokenRefreshed(result: RefreshResult)
	fun onTokenRefreshFailed(result: RefreshResult)
	fun onTokenCleared()
}
