package com.symerex.client.connect.core.profile

/**
 * What this device remembers of one profile: whether it was the last active one, its account and
 * regions, the last and previous channels watched, recent searches and a few screen flags.
 */
class LocalProfileData {
    @JvmField var profile_id: String = ""
    @JvmField var account_id: String? = null
    @JvmField var user_regions: String? = null
    @JvmField var is_active_profile: Boolean = false
    @JvmField var is_favorite_mode_enabled: Boolean = false
    @JvmField var last_channel_id: String? = ""
    @JvmField var previous_channel_id: String = ""
    @JvmField var seen_multiview_tutorial_overlay: Boolean = false
    @JvmField var recent_searches: MutableList<String> = ArrayList()

    /** The channels last watched, newest first, each once, at most [MAX_LAST_WATCHED] of them. */
    @JvmField var last_watched_channel_ids: MutableList<String> = ArrayList()

    /** Puts [channelId] first among the last watched channels; a null or empty id is not kept. */
    fun addLastWatchedChannelId(channelId: String?) {
        if (channelId.isNullOrEmpty()) return
        last_watched_channel_ids.remove(channelId)
        last_watched_channel_ids.add(0, channelId)
        while (last_watched_channel_ids.size > MAX_LAST_WATCHED) {
            last_watched_channel_ids.removeAt(last_watched_channel_ids.size - 1)
        }
    }

    /** A separate copy (its own search list). */
    fun copy(): LocalProfileData = LocalProfileData().also { it.copy(this) }

    /** Takes every value of [from] into this one. */
    fun copy(from: LocalProfileData) {
        profile_id = from.profile_id
        account_id = from.account_id
        user_regions = from.user_regions
        is_active_profile = from.is_active_profile
        is_favorite_mode_enabled = from.is_favorite_mode_enabled
        last_channel_id = from.last_channel_id
        previous_channel_id = from.previous_channel_id
        seen_multiview_tutorial_overlay = from.seen_multiview_tutorial_overlay
        recent_searches = ArrayList(from.recent_searches)
        last_watched_channel_ids = ArrayList(from.last_watched_channel_ids)
    }

    companion object {
        const val MAX_LAST_WATCHED = 10
    }
}
