package com.symerex.client.reta.android.store

import android.content.Context
import app.errors.ErrorCodes
import app.log.RetaLogger
import com.symerex.client.reta.android.database.RetaRoomDatabase
import com.symerex.client.reta.error.RetaOperation

/**
 * The RETA logger's store of events waiting to be sent. Each store call answers true when the database
 * failed (NetworkLogger then sends from memory); a failure is logged and reported through
 * [postOnErrorEvent] as (operation code, SQLite exception code, -1, message), codes from ErrorCodes.
 * On creation, events left in a batch being sent by an earlier run are waiting again, and events older than
 * [persistorTimeMin] minutes (when above 0) are dropped.
 */
class RoomEventStore(
    val database: RetaRoomDatabase,
    val logger: RetaLogger?,
    val context: Context,
    val name: String,
    private val persistorTimeMin: Int,
    private val postOnErrorEvent: ((Int, Int, Int, String) -> Unit)?,
) {

    init {
        record(RetaOperation.RECOVERED_FROM_LAST_DB_FAILURE) {
            database.eventDao().updateAllStatus(EventStatus.PUBLISHING.value, EventStatus.NEW.value)
        }
        if (persistorTimeMin > 0) {
            record(RetaOperation.DELETE_OLD_PUBLISHING) {
                database.eventDao().deleteOlderThan(System.currentTimeMillis() - persistorTimeMin * 60_000L)
            }
        }
    }

    /** Stores one event (JSON) as waiting. */
    fun insert(eventString: String): Boolean = record(RetaOperation.INSERT) {
        database.eventDao().insert(eventString, EventStatus.NEW.value, System.currentTimeMillis())
    }

    /** Events waiting to be sent; 0 when the database cannot be read. */
    fun pendingCount(): Int = try {
        database.eventDao().countWithStatus(EventStatus.NEW.value)
    } catch (e: Exception) {
        0
    }

    /** All events stored; 0 when the database cannot be read. */
    fun eventCount(): Int = try {
        database.eventDao().count()
    } catch (e: Exception) {
        0
    }

    /** Removes [events] (sent, or unreadable). */
    fun recordOperation(operation: RetaOperation, events: List<StoredEvent>): Boolean = record(operation) {
        database.eventDao().delete(events.map { it.id })
    }

    /** Moves [events] to [status]. */
    fun recordOperationWithStatus(operation: RetaOperation, events: List<StoredEvent>, status: EventStatus): Boolean =
        record(operation) {
            database.eventDao().updateStatus(events.map { it.id }, status.value)
        }

    private fun record(operation: RetaOperation, action: () -> Unit): Boolean = try {
        action()
        false
    } catch (e: Exception) {
        val exceptionName = e.javaClass.simpleName
        logger?.logError(RetaLogger.TAG, "$operation failed: $exceptionName ${e.message}")
        postOnErrorEvent?.invoke(
            (ErrorCodes.operationCodes[operation] ?: "0").toInt(),
            (ErrorCodes.exceptionCodes[exceptionName] ?: "00").toInt(),
            -1,
            "$exceptionName :: ${e.message}",
        )
        true
    }
}
