/*
 * Serves either as a Room data-access object over the RETA_EVENT table or as a provider of
 * DeviceManagerHelper, depending on which constructor ran. The query and write methods cast the
 * fields to Room types, so they work only on an instance built from the database; get() works only
 * on one built from providers. Reads acquire a pooled RoomSQLiteQuery and, in finally, close the
 * cursor and release the query. Writes run inside a transaction and return an affected-row count
 * or a row id, and every database method first asserts it is not inside a suspending transaction.
 */
package app.di2

import android.content.Context
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import com.symerex.client.connect.core.AppManager
import com.symerex.client.connect.core.device.DeviceManagerHelper
import com.symerex.client.connect.core.device.DeviceSession
import com.symerex.client.connect.core.login.LoginController
import com.symerex.client.connect.core.util.AppPreferences
import com.symerex.client.connect.core.util.clientconfig.ClientConfig
import com.symerex.client.reta.android.database.RetaRoomDatabase_Impl
import com.symerex.client.reta.android.store.EpgBatch
import com.symerex.client.reta.android.store.RetaDeleteStatement
import com.symerex.client.reta.android.store.RetaEventInsertAdapter
import com.symerex.client.reta.android.store.RetaEventUpdateAdapter
import com.symerex.client.reta.android.store.RetaStatusStatement
import com.symerex.client.reta.android.store.RetaTrimStatement
import com.symerex.client.reta.android.store.SeriesCallback
import javax.inject.Provider

/**
 * Built from a [RetaRoomDatabase_Impl], this gives access to the RETA_EVENT table.
 * Built from an [AppScope] and providers, it provides a [DeviceManagerHelper].
 * The fields hold either role's objects, depending on the constructor.
 */
class RetaEventDao : Provider<Any>, SeriesCallback {
    /**
     * Holds the Room database in the DAO role or the AppScope in the provider role; the DAO
     * methods cast it to the database.
     */
    private val databaseOrScope: Any
    /**
     * Holds the insert adapter used by insert(), or the DeviceSession provider.
     */
    private val insertAdapterOrDeviceSession: Any
    /**
     * Holds the update adapter used by update(), or the LoginController provider.
     */
    private val updateAdapterOrLoginController: Any
    /**
     * Holds the delete statement used by deleteById(), or the ClientConfig provider.
     */
    private val deleteStatementOrClientConfig: Any
    /**
     * Holds the trim statement used by deleteOld(), or the AppPreferences provider.
     */
    private val trimStatementOrPreferences: Any
    /**
     * Holds the status statement used by updateStatus(), or the Context provider.
     */
    private val statusStatementOrContext: Any

    /**
     * Builds every adapter and statement here against the same database, so each method reuses
     * them through acquire and release instead of compiling SQL per call.
     */
    constructor(database: RetaRoomDatabase_Impl) {
        databaseOrScope = database
        insertAdapterOrDeviceSession = RetaEventInsertAdapter(database)
        updateAdapterOrLoginController = RetaEventUpdateAdapter(database)
        deleteStatementOrClientConfig = RetaDeleteStatement(database, 0)
        trimStatementOrPreferences = RetaTrimStatement(database, 0)
        statusStatementOrContext = RetaStatusStatement(database, 0)
    }

    /**
     * Stores the providers without calling them; get() resolves them on every call.
     */
    constructor(
        scope: AppScope,
        deviceSessionProvider: Provider<*>,
        loginControllerProvider: Provider<*>,
        clientConfigProvider: Provider<*>,
        preferencesProvider: Provider<*>,
        contextProvider: Provider<*>
    ) {
        databaseOrScope = scope
        insertAdapterOrDeviceSession = deviceSessionProvider
        updateAdapterOrLoginController = loginControllerProvider
        deleteStatementOrClientConfig = clientConfigProvider
        trimStatementOrPreferences = preferencesProvider
        statusStatementOrContext = contextProvider
    }

    /**
     * A null status binds NULL, and status = NULL matches no row in SQLite, so the count is then
     * 0.
     */
    override fun countByStatus(status: String?): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM RETA_EVENT where status = ?", 1)
        if (status == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, status)
        }
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        // Room throws here if the call comes from inside a suspending transaction, so these
        // blocking methods must not run from one.
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        return try {
            // COUNT(*) returns exactly one row, so the fallback of 0 covers only an empty cursor.
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            // The query goes back to Room's shared pool and must not be touched after this; both
            // steps run even when reading throws.
            query.release()
        }
    }

    override fun count(): Int {
        val query = RoomSQLiteQuery.acquire("SELECT COUNT(*) FROM RETA_EVENT", 0)
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        return try {
            if (cursor.moveToFirst()) cursor.getInt(0) else 0
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Column positions are resolved by name before moving the cursor, so a table missing any of
     * the four columns throws IllegalArgumentException even when the id is absent. Otherwise a
     * missing id returns null.
     */
    override fun findById(retaEventId: Int): EpgBatch? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RETA_EVENT where retaEventId = ?", 1)
        query.bindLong(1, retaEventId.toLong())
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "retaEventId")
            val eventIndex = getColumnIndexOrThrow(cursor, "retaEvent")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val timestampIndex = getColumnIndexOrThrow(cursor, "timestamp")
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(idIndex)
                // Nullable columns are checked with isNull first, so a NULL cell becomes a null
                // field instead of going through getString.
                val event = if (cursor.isNull(eventIndex)) null else cursor.getString(eventIndex)
                val eventStatus = if (cursor.isNull(statusIndex)) null else cursor.getString(statusIndex)
                val timestamp = cursor.getLong(timestampIndex)
                // EpgBatch takes the timestamp second, not in column order: id, timestamp, event,
                // status.
                EpgBatch(id, timestamp, event, eventStatus)
            } else {
                null
            }
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * The adapter's statement is released in its own finally before endTransaction.
     * setTransactionSuccessful is reached only if binding and executing did not throw, so a
     * failure ends the transaction without committing. Returns the count from executeUpdateDelete,
     * which is 0 when no row matched.
     */
    override fun update(entity: EpgBatch): Int {
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val adapter = updateAdapterOrLoginController as RetaEventUpdateAdapter
            val statement = adapter.acquire()
            val updated = try {
                adapter.bind(statement, entity)
                statement.executeUpdateDelete()
            } finally {
                adapter.release(statement)
            }
            db.setTransactionSuccessful()
            return updated
        } finally {
            db.endTransaction()
        }
    }

    override fun deleteOld() {
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = trimStatementOrPreferences as RetaTrimStatement
        val statement = sharedStatement.acquire()
        // Binds 10 as the statement's only parameter; its meaning comes from the SQL inside
        // RetaTrimStatement. The statement is bound before the transaction begins and released
        // only after it ends.
        statement.bindLong(1, 10)
        db.beginTransaction()
        try {
            statement.executeUpdateDelete()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
            sharedStatement.release(statement)
        }
    }

    /**
     * Returns the row id from executeInsert, or -1 if the insert did not take place without
     * throwing. A failure skips setTransactionSuccessful, so nothing is committed.
     */
    override fun insert(entity: EpgBatch): Long {
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            val adapter = insertAdapterOrDeviceSession as RetaEventInsertAdapter
            val statement = adapter.acquire()
            val rowId = try {
                adapter.bind(statement, entity)
                statement.executeInsert()
            } finally {
                adapter.release(statement)
            }
            db.setTransactionSuccessful()
            return rowId
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns at most limit rows in ascending retaEventId order; for example, limit 50 with 120
     * matching rows yields the 50 lowest ids. A negative limit means no bound in SQLite, and a
     * null status yields an empty list.
     */
    override fun findByStatus(limit: Int, status: String?): ArrayList<EpgBatch> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM RETA_EVENT where status = ? ORDER BY retaEventId LIMIT ?",
            2
        )
        if (status == null) {
            query.bindNull(1)
        } else {
            query.bindString(1, status)
        }
        query.bindLong(2, limit.toLong())
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "retaEventId")
            val eventIndex = getColumnIndexOrThrow(cursor, "retaEvent")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val timestampIndex = getColumnIndexOrThrow(cursor, "timestamp")
            // The list is presized to the cursor's row count, so no regrowth happens while filling
            // it.
            val events = ArrayList<EpgBatch>(cursor.count)
            // The cursor starts before the first row, so moveToNext reads every row, including the
            // first.
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                val event = if (cursor.isNull(eventIndex)) null else cursor.getString(eventIndex)
                val eventStatus = if (cursor.isNull(statusIndex)) null else cursor.getString(statusIndex)
                val timestamp = cursor.getLong(timestampIndex)
                events.add(EpgBatch(id, timestamp, event, eventStatus))
            }
            events
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Valid only on an instance built from providers; on one built from the database, the first
     * cast throws a ClassCastException. Builds a new DeviceManagerHelper per call, with the
     * lifecycle taken from AppManager.
     */
    override fun get(): Any {
        val deviceSession = (insertAdapterOrDeviceSession as Provider<*>).get() as DeviceSession
        val loginController = (updateAdapterOrLoginController as Provider<*>).get() as LoginController
        val clientConfig = (deleteStatementOrClientConfig as Provider<*>).get() as ClientConfig
        val preferences = (trimStatementOrPreferences as Provider<*>).get() as AppPreferences
        val context = (statusStatementOrContext as Provider<*>).get() as Context
        databaseOrScope as AppScope
        return DeviceManagerHelper(
            deviceSession,
            loginController,
            clientConfig,
            preferences,
            context,
            AppManager.appLifecycle
        )
    }

    /**
     * The id is bound at position 1 and the status at 2, so these positions must match the
     * placeholder order in RetaStatusStatement's SQL. Returns the updated-row count, 0 when the id
     * is absent.
     */
    override fun updateStatus(retaEventId: Long, status: String?): Int {
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = statusStatementOrContext as RetaStatusStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, retaEventId)
        if (status == null) {
            statement.bindNull(2)
        } else {
            statement.bindString(2, status)
        }
        db.beginTransaction()
        try {
            val updated = statement.executeUpdateDelete()
            db.setTransactionSuccessful()
            return updated
        } finally {
            db.endTransaction()
            sharedStatement.release(statement)
        }
    }

    /**
     * Picks the row with the greatest timestamp; with equal timestamps SQLite may return any of
     * them, and an empty table gives null.
     */
    override fun findLatest(): EpgBatch? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM RETA_EVENT ORDER BY timestamp DESC LIMIT 1", 0)
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(query)
        return try {
            val idIndex = getColumnIndexOrThrow(cursor, "retaEventId")
            val eventIndex = getColumnIndexOrThrow(cursor, "retaEvent")
            val statusIndex = getColumnIndexOrThrow(cursor, "status")
            val timestampIndex = getColumnIndexOrThrow(cursor, "timestamp")
            if (cursor.moveToFirst()) {
                val id = cursor.getInt(idIndex)
                val event = if (cursor.isNull(eventIndex)) null else cursor.getString(eventIndex)
                val eventStatus = if (cursor.isNull(statusIndex)) null else cursor.getString(statusIndex)
                val timestamp = cursor.getLong(timestampIndex)
                EpgBatch(id, timestamp, event, eventStatus)
            } else {
                null
            }
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns the count from executeUpdateDelete, which is 0 when no row was removed; the
     * statement is released after the transaction ends, even on failure.
     */
    override fun deleteById(retaEventId: Int): Int {
        val db: RoomDatabase = databaseOrScope as RetaRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val sharedStatement: SharedSQLiteStatement = deleteStatementOrClientConfig as RetaDeleteStatement
        val statement = sharedStatement.acquire()
        statement.bindLong(1, retaEventId.toLong())
        db.beginTransaction()
        try {
            val deleted = statement.executeUpdateDelete()
            db.setTransactionSuccessful()
            return deleted
        } finally {
            db.endTransaction()
            sharedStatement.release(statement)
        }
    }
}
