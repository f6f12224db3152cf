/*
 * Watches profile results and ignores anything that is not a Result2.Success. When the successful
 * profile's id differs from the remembered activeProfile, it stores that profile. It then re-reads
 * the "unselected_ott_providers" string setting and hands the value to
 * ForwardingCallback(provider, 0). Errors from that read go to RxJava's default missing-error
 * handler.
 */
package app.lineup

import com.symerex.client.connect.core.ott.OttAppProvider
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Profile
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.internal.functions.Functions

class ProfileChangeListener(val provider: OttAppProvider) : Consumer<Result2<*>> {
    /**
     * Seeded from the profile manager at construction, so the first result only triggers a reload
     * if it names a different profile.
     */
    var activeProfile: Profile? = provider.profileManager.getActiveProfile()

    override fun accept(profile: Result2<*>) {
        if (profile !is Result2.Success<*>) {
            return
        }
        val selected = profile.value as Profile
        if (selected.profile_id != activeProfile?.profile_id) {
            activeProfile = selected
            provider.profileManager.getStringProfileSetting("unselected_ott_providers").subscribe(
                ForwardingCallback(provider, 0),
                Functions.ON_ERROR_MISSING)
        }
    }
}
