package app.profile

import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.util.DeviceIds
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import storage.KeyValueStore

/**
 * What the OTT sign-up step and its screen read: the client config (page URL, timeout, on/off),
 * the active profile and account, the device ids, and the store that remembers per account that
 * the screen was shown. The kind value is the one the step passes (0).
 */
class SignUpModel(val kind: Int) {
    val clientConfig: ClientConfig = AppManager.dependencies.getClientConfig()
    val profileManager: ProfileManager = AppManager.dependencies.getProfileManager()
    val deviceIds: DeviceIds = AppManager.dependencies.deviceIdsProvider.get()
    val preferenceStore = KeyValueStore(AppManager.dependencies.getAppPreferences().preferences)

    /** The same store, under the name the sign-up step reads it by. */
    val localStorage: KeyValueStore
        get() = preferenceStore
}
