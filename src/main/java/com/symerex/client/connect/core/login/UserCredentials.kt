/*
 * Holds a username and an optional password for login.
 */
package com.symerex.client.connect.core.login

data class UserCredentials(val username: String, val password: String?)
