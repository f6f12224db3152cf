package com.symerex.client.connect.core.login

/**
 * Login state.
 * {{LoggingOut, LoggedOut, LoggingIn, LoggedIn }}
 */
enum class LoginStatus { LoggingOut, LoggedOut, LoggingIn, LoggedIn }
