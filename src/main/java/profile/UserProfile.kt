package profile

import android.content.Context
import com.symerex.client.connect.core.lifecycle.AppLifecycle
import com.symerex.client.connect.core.location.LocationChecker
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.rest.DmaServiceApi

/**
 * The account's place in the channel lineup: the region of the DMA (designated market area) the
 * DMA service gives for the account. The guide loads the channels of this region beside the
 * national ones and those of the profile's own region (EpgChannelManager.updateRegionIds); a
 * location update loads it again (blockingLoadData). The graph builds it (DmaFactory) and hands
 * it out as the channel lineup.
 */
class UserProfile(
    val context: Context,
    val deviceInfo: DeviceIds,
    val locationChecker: LocationChecker,
    val clientConfig: ClientConfig,
    val profileManager: ProfileManager,
    private val dmaServiceApi: DmaServiceApi,
    val appLifecycle: AppLifecycle,
    val loginController: LoginController
) {
    @Volatile
    private var region: String? = null

    /** The DMA region last loaded, null before the first load or when the service named none. */
    fun getRegion(): String? = region

    /**
     * Asks the DMA service for the account's DMA (no zip given: the service answers for the
     * account's own location) and keeps its region; blocks the calling thread until the answer
     * comes. A failed request leaves the region as it was and is thrown on.
     */
    fun blockingLoadData() {
        val response = dmaServiceApi.getDMA("account", null, null, null).blockingFirst()
        region = response.region
        AppLogger.getInstance().debug(TAG, "DMA {} gives region {}", response.name, region)
    }

    companion object {
        private const val TAG = "UserProfile"
    }
}
