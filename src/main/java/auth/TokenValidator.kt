package auth

import com.symerex.client.auth.AuthController
import com.symerex.client.auth.data.AuthenticationInfo
import com.symerex.client.util.TimeUtils

/**
 * Logic for validating access tokens
 */
object TokenValidator {

	/**
	 * Return true if the current token's expiration has passed, or if the token is invalid.
	 * @param info AuthenticationInfo containing the token expiration
	 * @return true if the current token's expiration has passed, or if the token is invalid
	 */
	@JvmStatic
	fun isTokenExpired(info: AuthenticationInfo?, currentTime: Long): Boolean {
		if(info != null) {
			AuthController.logger.log.d("AuthenticationInfo", "access token expires in ${info.authTokenResponse.expiresIn + currentTime - TimeUtils.currentTimeSeconds()} seconds")
		}
		// A null info, or one whose isValid is false, counts as expired; the time check runs only
		// for valid info.
		return info == null || !info.isValid || TimeUtils.isExpired(currentTime, info.authTokenResponse.expiresIn.toInt())
	}
}
