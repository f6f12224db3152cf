package com.symerex.client.rest.data

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

/** A channel a profile marked as favourite, stored in the favourites box; [createdAt] is when (epoch ms). */
@Entity
class FavoriteData(
    @JvmField var channelId: String = "",
    @JvmField var profileId: String = "",
    @JvmField var createdAt: Long = 0L,
) {
    @Id
    @JvmField
    var id: Long = 0L

    override fun toString(): String = "FavoriteData(channelId=$channelId, profileId=$profileId, createdAt=$createdAt)"
}
