package com.symerex.client.connect.core.util.clientconfig

import android.content.Context
import app.aggregator.TaskDispatcher
import app.config.ClientConfigSaver
import app.config.JsonValueConverter
import app.config.ResultMapper
import com.google.gson.JsonObject
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONObject

/**
 * The client config of the app. [load] fetches the backend's config ([remoteConfig]), saves it as the
 * last one ([ClientConfigSaver]) and, when the fetch fails, falls back to the saved copy
 * ([ResultMapper] mode 0); the JSON is then laid over the config file shipped with the app and
 * applied by [MobiClientConfigInitializeCallback]. With neither a fetched nor a saved config the
 * listener hears the error.
 */
class MobiClientConfig(private val remoteConfig: () -> Single<JsonObject>) : ClientConfig() {

    override fun load(context: Context, callback: Callback) {
        val initialize = MobiClientConfigInitializeCallback(this, callback, context)
        remoteConfig()
            .map { config -> ClientConfigSaver(context).apply(config) as String }
            .onErrorResumeNext { error ->
                @Suppress("UNCHECKED_CAST")
                ResultMapper(context, 0).apply(error) as Single<String>
            }
            .subscribeOn(Schedulers.io())
            .subscribe({ json -> initialize(JSONObject(json)) }, { initialize(null) })
    }

    /**
     * The config values shipped with the app: the operator's config file on an operator
     * (chameleon) build, else the app's asset; empty when the file is missing.
     */
    fun createConfigMap(context: Context, operatorConfig: Boolean): MutableMap<String, Any?> {
        val fileName = if (operatorConfig) OPERATOR_CONFIG_FILE else DEFAULT_CONFIG_FILE
        return JsonValueConverter.parseFileContent(TaskDispatcher(0, operatorConfig).readClientConfig(fileName))
    }

    companion object {
        const val DEFAULT_CONFIG_FILE = "client_config.json"
        const val OPERATOR_CONFIG_FILE = "/data/vendor/mobi/chameleon/assets/client_config.json"
    }
}
