/*
 * ViewModel holding a ProfileManager taken from AppManager's dependencies, its own ProfileStore,
 * and two LiveData values for observers: the current Profile and profile-switch errors.
 */
package com.symerex.client.connect.core.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.rest.data.Profile
import profiles.ProfileStore

class ProfileViewModel : ViewModel() {

    val profileManager: ProfileManager = AppManager.dependencies.getProfileManager()
    val profileStore: ProfileStore = ProfileStore()
    val currentProfile = MutableLiveData<Profile>()
    val profileSwitchErrors = MutableLiveData<ProfileSwitchError>()
}
