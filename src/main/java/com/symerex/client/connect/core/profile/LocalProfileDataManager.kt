/*
 * Holds the device's local profile list, read once from preferences under local_profile_data at
 * construction. The lookup and activation methods change it in memory, and only saveProfiles
 * writes it back. The Gson adapter is cached in a static slot on AppPreferences and created by
 * whichever of init or saveProfiles needs it first.
 */
package com.symerex.client.connect.core.profile

import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.util.StringUtils
import java.io.IOException
import java.util.LinkedList

class LocalProfileDataManager(val sharedPrefs: AppPreferences) {
    val localProfiles: LocalProfiles

    init {
        if (AppPreferences.localProfilesAdapter == null) {
            AppPreferences.localProfilesAdapter = sharedPrefs.gson.getAdapter(LocalProfiles::class.java)
        }
        val profileJson = sharedPrefs.preferences.getString("local_profile_data", "")
        var parsedProfiles: LocalProfiles? = null
        if (profileJson != null) {
            try {
                // Only IOException is caught; in that case, as with a null stored value, an empty
                // LocalProfiles is used.
                parsedProfiles = AppPreferences.localProfilesAdapter.fromJson(profileJson)
            } catch (e: IOException) {
                // Unreadable stored data falls back to an empty profile list
            }
        }
        localProfiles = parsedProfiles ?: LocalProfiles()
    }

    /**
     * A profile that is not found is created with the given id but not added to the list;
     * setActiveProfile is what inserts it.
     */
    fun getOrCreateProfile(profileId: String): LocalProfileData {
        return findProfile(profileId) ?: LocalProfileData().apply { this.profile_id = profileId }
    }

    fun findProfile(profileId: String): LocalProfileData? {
        return localProfiles.local_profiles.find { it.profile_id == profileId }?.copy()?.copy()
    }

    fun updateProfile(localProfileData: LocalProfileData) {
        localProfiles.local_profiles.find { it.profile_id == localProfileData.profile_id }?.copy(localProfileData)
    }

    /**
     * Profiles with an empty id are ignored. Otherwise the active flag is cleared on all entries
     * and any entry with the same id is removed. A copy marked active is then added at the front,
     * so the list runs from the most recently activated profile.
     */
    fun setActiveProfile(localProfileData: LocalProfileData) {
        if (StringUtils.isEmpty(localProfileData.profile_id)) return
        localProfiles.local_profiles.forEach { it.is_active_profile = false }
        localProfiles.local_profiles.removeAll { it.profile_id == localProfileData.profile_id }
        localProfileData.is_active_profile = true
        localProfiles.local_profiles.addFirst(localProfileData.copy())
    }

    fun saveProfiles() {
        // The cap is applied only here. Because the active profile is first, the least recently
        // activated profiles beyond ten are the ones dropped; for example, activating an eleventh
        // new id and saving drops the last entry.
        if (localProfiles.local_profiles.size > 10) {
            localProfiles.local_profiles = LinkedList(localProfiles.local_profiles.take(10))
        }
        if (AppPreferences.localProfilesAdapter == null) {
            AppPreferences.localProfilesAdapter = sharedPrefs.gson.getAdapter(LocalProfiles::class.java)
        }
        val profilesJson = AppPreferences.localProfilesAdapter.toJson(localProfiles)
        sharedPrefs.editor.putString("local_profile_data", profilesJson).apply()
    }
}
