/*
 * Completes client config loading. A null JSON clears the config map and reports a data error to
 * the optional listener. A present JSON rebuilds the map, logs its key count, calls onCompleted
 * and publishes the config on its subject.
 */
package com.symerex.client.connect.core.util.clientconfig

import android.content.Context
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.ui.alert.ErrorType
import com.symerex.client.connect.core.ui.alert.SimpleException
import org.json.JSONObject

/**
 * Applies the client config JSON once it has been loaded from server or local storage.
 */
class MobiClientConfigInitializeCallback(
    private val clientConfig: MobiClientConfig,
    private val listener: ClientConfig.ClientConfigListener?,
    private val context: Context
) : (JSONObject?) -> Unit {
    override fun invoke(json: JSONObject?) {
        if (json == null) {
            clientConfig.configMap.clear()
            listener?.onError(
                SimpleException(
                    ErrorType.DATA_ERROR,
                    "Client Config initialize Failed! Could not load config from server or local"
                )
            )
            return
        }

        // The JSON is merged into the new map from createConfigMap before it is assigned, so
        // configMap is replaced rather than updated in place.
        clientConfig.configMap = clientConfig.createConfigMap(context, false).also { configMap ->
            ConfigMerger.merge(configMap, json)
        }

        val logDebugBuilder = StringBuilder("Client Config Manager initialize completed! Total keys: ")
        logDebugBuilder.append(clientConfig.configMap.size)
        logDebugBuilder.append(". Continuing startup sequence...")
        AppLogger.instance().info("ClientConfig", logDebugBuilder.toString())

        listener?.onCompleted()
        // This emits after onCompleted, so subject subscribers run after the listener.
        clientConfig.configSubject.onNext(clientConfig)
    }
}
