package com.symerex.client.connect.core.login

/**
 * Result of a login event: the current [LoginStatus] and the exception, if any.
 */
data class LoginResult(var loginStatus: LoginStatus, var exception: Exception?)
