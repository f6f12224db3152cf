/*
 * Lazily builds one IdmAuthAPI from the Retrofit instance for the given client and caches it in
 * MobiAuthPlugin.idmAuthApiInstance, which both plugin classes share; reset clears it so the next
 * get builds a new one.
 */
package com.symerex.client.connect.core.login.mobiidm

import com.symerex.client.connect.core.AppManager
import okhttp3.OkHttpClient

object IdmAuthApiProvider {

	fun getIdmAuthApi(plugin: MobiAuthPlugin, client: OkHttpClient): IdmAuthAPI {
		val currentInstance = MobiAuthPlugin.idmAuthApiInstance
		return if (null == currentInstance) {
			val idmAuthAPI: IdmAuthAPI
			synchronized(MobiAuthPlugin.singletonAccessLock) {
				// The field is read again under the lock so that two racing callers build only one
				// instance; while an instance is cached, any later client argument is ignored.
				var instance = MobiAuthPlugin.idmAuthApiInstance
				if (null == instance) {
					instance = AppManager.dependencyProvider.restConnector.getRetrofit(client)
						.create(IdmAuthAPI::class.java)
					MobiAuthPlugin.idmAuthApiInstance = instance
				}
				idmAuthAPI = instance
			}
			idmAuthAPI
		} else {
			currentInstance
		}
	}

	fun resetIdmAuthApi(plugin: MobiAuthPlugin) {
		MobiAuthPlugin.idmAuthApiInstance = null
	}
}
