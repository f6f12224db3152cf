/*
 * Callers get a database from getDatabase, which keeps one SQLiteOpenHelper per file name behind a
 * lock, and then do all reads and writes through that helper's single EventDao. Each DAO call asks
 * the helper for its readable or writable database, and SQLiteOpenHelper opens the file, creating
 * the table on first use, only at that point. Row ids only grow, so ordering by id is the same as
 * ordering by insertion. The oldest-first reads and deleteOldest rely on that.
 */
package com.symerex.client.reta.android.database

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.symerex.client.reta.android.store.StoredEvent

/**
 * The RETA logger's event database: one table of events (JSON, status, time stored), one database per
 * name, opened once per process ([getDatabase]).
 */
class RetaRoomDatabase private constructor(context: Context, fileName: String) :
    SQLiteOpenHelper(context, fileName, null, VERSION) {

    /**
     * One DAO per helper. Building it does no I/O, because the file is only opened when a DAO
     * method first asks for a database.
     */
    private val dao = EventDao(this)

    fun eventDao(): EventDao = dao

    /**
     * AUTOINCREMENT keeps SQLite from reusing the ids of deleted rows, so a smaller id always
     * means an older event.
     */
    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE events (id INTEGER PRIMARY KEY AUTOINCREMENT, event TEXT NOT NULL, " +
                "status INTEGER NOT NULL, created_at INTEGER NOT NULL)"
        )
    }

    /**
     * Moving to any other version drops the stored events: the table is rebuilt empty rather than
     * migrated.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        db.execSQL("DROP TABLE IF EXISTS events")
        onCreate(db)
    }

    /** The events table. Every value goes in as a parameter. */
    class EventDao internal constructor(private val helper: SQLiteOpenHelper) {

        fun insert(eventString: String, status: Int, createdAt: Long): Long {
            val values = ContentValues()
            values.put("event", eventString)
            values.put("status", status)
            values.put("created_at", createdAt)
            // insertOrThrow throws an SQLException on failure instead of returning -1, so the
            // caller's try/catch sees the error. On success it returns the new row id.
            return helper.writableDatabase.insertOrThrow("events", null, values)
        }

        /** Up to [limit] events of [status], oldest first. */
        fun getEvents(limit: Int, status: Int): List<StoredEvent> {
            val events = ArrayList<StoredEvent>()
            // Ordering by "id" with a limit returns the oldest rows first. For example, limit 50
            // gives the 50 lowest ids that have that status.
            helper.readableDatabase.query(
                "events", arrayOf("id", "event", "status", "created_at"), "status = ?", arrayOf(status.toString()),
                null, null, "id", limit.toString()
            ).use { cursor ->
                while (cursor.moveToNext()) {
                    // The column indexes follow the projection order: 0 id, 1 event, 2 status, 3
                    // created_at.
                    events.add(StoredEvent(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getLong(3)))
                }
            }
            return events
        }

        fun count(): Int = countWhere(null, null)

        fun countWithStatus(status: Int): Int = countWhere("status = ?", arrayOf(status.toString()))

        /**
         * COUNT(*) always returns one row. The 0 fallback only applies if the cursor comes back
         * empty.
         */
        private fun countWhere(selection: String?, args: Array<String>?): Int =
            helper.readableDatabase.query("events", arrayOf("COUNT(*)"), selection, args, null, null, null).use { cursor ->
                if (cursor.moveToFirst()) cursor.getInt(0) else 0
            }

        fun updateStatus(ids: List<Long>, status: Int) {
            val db = helper.writableDatabase
            val values = ContentValues()
            values.put("status", status)
            // All the updates share one transaction. If one throws, setTransactionSuccessful is
            // skipped and endTransaction rolls the whole batch back. An id with no row simply
            // updates nothing.
            db.beginTransaction()
            try {
                for (id in ids) {
                    db.update("events", values, "id = ?", arrayOf(id.toString()))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /** Every event of [from] becomes [to]; returns how many. */
        fun updateAllStatus(from: Int, to: Int): Int {
            val values = ContentValues()
            values.put("status", to)
            return helper.writableDatabase.update("events", values, "status = ?", arrayOf(from.toString()))
        }

        fun delete(ids: List<Long>) {
            val db = helper.writableDatabase
            // This works the same way as updateStatus: either every id is deleted or none is.
            db.beginTransaction()
            try {
                for (id in ids) {
                    db.delete("events", "id = ?", arrayOf(id.toString()))
                }
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        }

        /** Drops the oldest event, to make room when the store is full. */
        fun deleteOldest() {
            // On an empty table the subquery yields NULL, and "id = NULL" matches no row, so
            // nothing is deleted.
            helper.writableDatabase.delete("events", "id = (SELECT MIN(id) FROM events)", null)
        }

        /** Drops the events stored before [time] (ms); returns how many. */
        fun deleteOlderThan(time: Long): Int =
            helper.writableDatabase.delete("events", "created_at < ?", arrayOf(time.toString()))
    }

    companion object {
        private const val VERSION = 1
        private const val DEFAULT_NAME = "reta_events"
        /**
         * The map is keyed by file name and guarded by its own lock. Entries are never removed, so
         * each helper stays open for the life of the process.
         */
        private val databases = HashMap<String, RetaRoomDatabase>()

        /** The database of [name] ("" for the default one), opened on first use. */
        @JvmStatic
        fun getDatabase(context: Context, name: String): RetaRoomDatabase = synchronized(databases) {
            // For example, "" and "reta_events" both map to "reta_events.db", so they get the same
            // instance, while "foo" maps to "foo.db".
            val fileName = (name.ifEmpty { DEFAULT_NAME }) + ".db"
            // Holding the application context keeps a cached helper from pinning an Activity.
            databases.getOrPut(fileName) { RetaRoomDatabase(context.applicationContext ?: context, fileName) }
        }
    }
}
