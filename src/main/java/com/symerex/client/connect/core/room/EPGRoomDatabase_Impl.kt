package com.symerex.client.connect.core.room

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.data.batch.CountStore
import app.data.batch.ItemStore
import app.data.batch.StringItemStore

/**
 * The database class that Room's annotation processor writes for [EPGRoomDatabase] (Room.databaseBuilder finds it
 * by this name): the schema of the guide's tables as its DAOs query them, EPG_BATCH (one row per loaded batch) and
 * LITE_PROGRAM_DATA (the programs of each batch). The guide keeps its lineup and programs in EpgDataBaseImpl; its
 * Room DAOs (app.epg.EpgBatchDaoImpl, epg.db.ProgramDao) are listed out of the build, so their getters say so.
 */
class EPGRoomDatabase_Impl : EPGRoomDatabase() {

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        val callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(VERSION) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `EPG_BATCH` (`batchId` TEXT NOT NULL, `channelIds` TEXT, `startTime` INTEGER NOT NULL, "
                        + "`duration` INTEGER NOT NULL, `lastLoadedTime` INTEGER NOT NULL, `regionId` TEXT, PRIMARY KEY(`batchId`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `LITE_PROGRAM_DATA` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT, `batchId` TEXT, `id` TEXT, "
                        + "`name` TEXT, `startTime` INTEGER NOT NULL, `endTime` INTEGER NOT NULL, `category` TEXT, `childProtectionRating` TEXT, "
                        + "`genreList` TEXT, `channelId` TEXT, `isRepeat` INTEGER NOT NULL, `seriesId` TEXT, `seriesName` TEXT, `subcategory` TEXT, "
                        + "`programIdWithBatchId` TEXT)")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                for (table in TABLES) db.execSQL("DROP TABLE IF EXISTS `$table`")
            }

            override fun onCreate(db: SupportSQLiteDatabase) {}

            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
            }
        }, "epg-room-v$VERSION")
        return config.sqliteOpenHelperFactory.create(
            SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(callback).build()
        )
    }

    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, HashMap(), HashMap(), *TABLES)

    override fun clearAllTables() {
        val db = openHelper.writableDatabase
        db.beginTransaction()
        try {
            for (table in TABLES) db.execSQL("DELETE FROM `$table`")
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    override fun getEpgDao(): ItemStore = throw UnsupportedOperationException("EPG_BATCH's DAO (app.epg.EpgBatchDaoImpl) is out of the build")

    override fun getProgramDao(): StringItemStore = throw UnsupportedOperationException("the channel DAO is written nowhere")

    override fun getChannelDao(): CountStore = throw UnsupportedOperationException("LITE_PROGRAM_DATA's DAO (epg.db.ProgramDao) is out of the build")

    private companion object {
        const val VERSION = 2
        val TABLES = arrayOf("EPG_BATCH", "LITE_PROGRAM_DATA")
    }
}
