/*
 * Builds a new UserProfile on every get(). It first resolves the six injected providers in
 * constructor order, then takes a DmaServiceApi from AppManager's service factory rather than from
 * an injected provider. The app lifecycle also comes from AppManager, so AppManager must be set up
 * before get() runs.
 */
package app.di2

import android.content.Context
import profile.UserProfile
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.DmaServiceApi
import javax.inject.Provider

class DmaFactory(
    private val scope: AppScope,
    private val contextProvider: Provider<Context>,
    private val deviceInfoProvider: Provider<DeviceIds>,
    private val locationCheckerProvider: Provider<LocationChecker>,
    private val clientConfigProvider: Provider<ClientConfig>,
    private val profileManagerProvider: Provider<ProfileManager>,
    private val loginControllerProvider: Provider<LoginController>
) : Provider<Any> {

    override fun get(): Any {
        val context = contextProvider.get()
        val deviceInfo = deviceInfoProvider.get()
        val locationChecker = locationCheckerProvider.get()
        val clientConfig = clientConfigProvider.get()
        val profileManager = profileManagerProvider.get()
        val loginController = loginControllerProvider.get()
        // The !! turns a null service into a NullPointerException here, so UserProfile is never
        // given a null api.
        val dmaServiceApi = AppManager.dependencyProvider
            .getServiceFactory()
            .getNewService(DmaServiceApi::class.java)!!
        // Keep this argument order: the api and the lifecycle sit between profileManager and
        // loginController, not where the providers list them.
        return UserProfile(
            context,
            deviceInfo,
            locationChecker,
            clientConfig,
            profileManager,
            dmaServiceApi,
            AppManager.appLifecycle,
            loginController
        )
    }
}
