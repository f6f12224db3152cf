package actions

import com.symerex.client.connect.core.login.LoginStatus

/**
 * What a login alert's button leads to: told the login status that the retried sign-in ends in.
 */
typealias ClickAction = (LoginStatus) -> Unit
