/*
 * Declares the auth-API plugin contract, plus one nullable API instance and one lock object held
 * in the interface's companion.
 */
package com.symerex.client.connect.core.login.mobiidm

import okhttp3.OkHttpClient

interface MobiAuthPlugin {

    fun getIdmAuthService(client: OkHttpClient): IdmAuthAPI

    fun resetAuthApiInstance()


    companion object {

        var idmAuthApiInstance: IdmAuthAPI? = null
        val singletonAccessLock = Any()

    }
}
