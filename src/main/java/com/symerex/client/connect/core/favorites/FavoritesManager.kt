/*
 * Answers favorite-channel questions for whichever profile ProfileManager reports as active,
 * reading favorites from the repository and favorite-only mode from profile data kept in
 * AppPreferences. When a subscription-change broadcast arrives, favorite-only mode is switched off
 * if no favorite channel still carries an active offer, judged from channel data held by the EPG
 * channel manager. Every property and method re-reads the active profile id, so results follow
 * profile switches without any cached state.
 */
package com.symerex.client.connect.core.favorites

import app.aggregator.TaskDispatcher
import app.binders.TaggedDispatcher
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import app.content.ContentAvailability.hasActiveOffer
import com.symerex.client.connect.core.epg.EpgChannelManager
import com.symerex.client.connect.core.log.AppLogger
import com.symerex.client.connect.core.log.event.favorite.FavoriteModeEvent
import com.symerex.client.connect.core.login.ProfileManager
import com.symerex.client.connect.core.profile.LocalProfileDataManager
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.ClientUtils
import com.symerex.client.rest.data.FavoriteData
import com.symerex.client.rest.data.FavoriteData_
import io.objectbox.Box
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class FavoritesManager(val repository:TaggedDispatcher, val profileManager:ProfileManager, broadcastRegistrar:LocalBroadcastManager, private val channelLoader:EpgChannelManager, private val profileStore:AppPreferences) {

    var subscriptionNotifier:TaskDispatcher? = null

    /**
     * Rebuilt from a repository query on every read, so each caller gets a new set; duplicate
     * channel ids collapse into one entry.
     */
    val favoriteChannelIds:HashSet<String>
        get() {
            val favoriteChannels = HashSet<String>()
            val profileId = profileManager.activeProfileId
            val listFavs = repository.findFavoritesByProfile(profileId)
            for(fav in listFavs) {
                favoriteChannels.add(fav.channelId)
            }

            return favoriteChannels
        }

    /**
     * A favorite whose channel is not known to channelLoader, or has no channel data, counts as
     * not offered; an empty favorites list gives false.
     */
    val hasOfferedFavorite:Boolean
        get() {
            var hasOfferedFavorite = false
            val profileId = profileManager.activeProfileId
            val listFavs = repository.findFavoritesByProfile(profileId)
            if(listFavs.map{ it.channelId }.any {
                    // Check whether channel data exists and check whether channel contains active offers
                    val channelData = channelLoader.getChannel(it)?.channelData

                    channelData != null && hasActiveOffer(channelData.offers)
                }) {
                hasOfferedFavorite = true
            }
            return hasOfferedFavorite
        }

    init {
        val intentFilter = IntentFilter().apply {
            addAction("com.symerex.vending.SUBSCRIPTION_CHANGED")
        }

        // Only broadcasts sent through this LocalBroadcastManager with the subscription-changed
        // action reach this receiver.
        broadcastRegistrar.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context:Context, intent:Intent) {
                // If favorite only mode is enabled and the user is no longer subscribed to a service offering favorites, then disable favorite only mode
                val profileId = profileManager.activeProfileId
                // The mode counts as on only when the feature is available and the stored profile
                // flag is true; an unknown profile reads as off.
                val isFavoriteOnlyMode = ClientUtils.isFavoritesModeAvailable() && LocalProfileDataManager(profileStore).findProfile(profileId)?.is_favorite_mode_enabled ?: false

                if(isFavoriteOnlyMode && !hasOfferedFavorite) {
                    updateFavoriteOnlyModeForActiveProfile(false)
                }
            }
        }, intentFilter)
    }

    fun isFavoriteChannel(channelId:String):Boolean {
        val profileId = profileManager.activeProfileId
        // The two equal conditions are combined with AND, so a match needs both the channel and
        // the active profile; use closes the query after counting.
        val builder = (repository.target as Box<FavoriteData>).query()
        builder.equal(FavoriteData_.channelId, channelId)
        builder.equal(FavoriteData_.profileId, profileId)
        return builder.build().use { it.count() } > 0
    }

    fun updateFavoriteOnlyModeForActiveProfile(isFavoriteEnabled:Boolean) {
        val localProfileDataManager = LocalProfileDataManager(profileStore)
        // getOrCreateProfile lets the flag be set even for a profile with no stored data yet;
        // saveProfiles after updateProfile writes the change to storage.
        val profileData = localProfileDataManager.getOrCreateProfile(profileManager.activeProfileId)

        profileData.is_favorite_mode_enabled = isFavoriteEnabled

        localProfileDataManager.updateProfile(profileData)
        localProfileDataManager.saveProfiles()

        AppLogger.getInstance().logEvent(FavoriteModeEvent(isFavoriteEnabled))
    }

    /** Whether the active profile has any favorite channel. */
    fun hasFavorites(): Boolean = favoriteChannelIds.isNotEmpty()

    companion object {
        // Performs the same check as the broadcast receiver, for callers that hold a manager
        // instance.
        fun isFavoriteOnlyModeEnabled(manager:FavoritesManager):Boolean {
            val profileId = manager.profileManager.activeProfileId
            return ClientUtils.isFavoritesModeAvailable() && LocalProfileDataManager(manager.profileStore).findProfile(profileId)?.is_favorite_mode_enabled ?: false
        }
    }
}
