package com.symerex.client.auth

/**
 * The identity service plugin of the app: user sign-in and automatic sign-in.
 */
interface IdmPlugin : AuthPlugin, AutoLoginPlugin
