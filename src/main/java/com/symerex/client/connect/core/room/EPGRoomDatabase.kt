/*
 * Room database declaration whose implementation Room generates; it exposes three DAO accessors,
 * returning an ItemStore, a StringItemStore and a CountStore.
 */
package com.symerex.client.connect.core.room

import androidx.room.RoomDatabase
import app.data.batch.CountStore
import app.data.batch.ItemStore
import app.data.batch.StringItemStore

abstract class EPGRoomDatabase : RoomDatabase() {
    abstract fun getEpgDao(): ItemStore
    abstract fun getProgramDao(): StringItemStore
    abstract fun getChannelDao(): CountStore
}
