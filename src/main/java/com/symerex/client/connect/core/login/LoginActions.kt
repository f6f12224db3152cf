/*
 * Callbacks from the login screen: choose provider or operator, attempt or cancel login, open help
 * links.
 */
package com.symerex.client.connect.core.login

interface LoginActions {

  fun onSelectProvider()

  fun onSelectOperator()

  fun onAttemptLogin(username: String, password: String)

  fun onCancelLogin()

  fun onForgotPassword(clickableLink: Boolean)

  fun onLearnMore(url: String?, text: String?)
}
