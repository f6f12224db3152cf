/*
 * Passes on profile results only when the profile id differs from the last one it saw, then calls
 * the model's onProfileChanged.
 */
package com.symerex.client.connect.tv.profile

import io.reactivex.rxjava3.functions.Consumer
import com.symerex.client.connect.core.util.Result2
import com.symerex.client.rest.data.Profile

/**
 * Handles profile change events from [ProfileManager]
 */
class ProfileChangeConsumer(private val model: ProfileSelectionModel) : Consumer<Result2<*>> {
    /**
     * The active profile at construction is the starting point, so a first emission for that same
     * profile is ignored.
     */
    private var lastProfile: Profile? = model.profileManager.getActiveProfile()
    override fun accept(profile: Result2<*>) {
        // Results that are not successes are dropped and do not change lastProfile.
        if (profile is Result2.Success<*>) {
            val newProfile = profile.value as Profile
            if(newProfile.profile_id != lastProfile?.profile_id){
                lastProfile = newProfile
                model.onProfileChanged?.invoke(newProfile)
            }
        }
    }
}
