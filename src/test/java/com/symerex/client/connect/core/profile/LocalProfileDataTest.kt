package com.symerex.client.connect.core.profile

import org.junit.Assert.assertEquals
import org.junit.Test

/** The last watched channels a profile keeps on this device. */
class LocalProfileDataTest {

    @Test
    fun lastWatchedChannelsAreNewestFirstOnceEachAndBounded() {
        val data = LocalProfileData()
        data.addLastWatchedChannelId("cnn")
        data.addLastWatchedChannelId("espn")
        data.addLastWatchedChannelId("cnn")
        data.addLastWatchedChannelId("")
        data.addLastWatchedChannelId(null)
        assertEquals(listOf("cnn", "espn"), data.last_watched_channel_ids)

        for (i in 1..LocalProfileData.MAX_LAST_WATCHED) {
            data.addLastWatchedChannelId("ch$i")
        }
        assertEquals(LocalProfileData.MAX_LAST_WATCHED, data.last_watched_channel_ids.size)
        assertEquals("ch${LocalProfileData.MAX_LAST_WATCHED}", data.last_watched_channel_ids.first())

        // A copy keeps its own list.
        val copy = data.copy()
        copy.addLastWatchedChannelId("hbo")
        assertEquals(LocalProfileData.MAX_LAST_WATCHED, data.last_watched_channel_ids.size)
        assertEquals("hbo", copy.last_watched_channel_ids.first())
    }
}
