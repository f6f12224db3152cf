package com.symerex.client.connect.core.login

/** Hears LoginController's settled states (never the transitions); each method is optional. */
interface LoginListener {
    fun onLoggedIn() {}

    fun onLoggedOut() {}
}
