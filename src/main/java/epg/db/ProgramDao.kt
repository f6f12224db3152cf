/*
 * Reads, inserts and deletes rows of LITE_PROGRAM_DATA through a Room database, and in a second
 * form builds a SeriesCallback from injected providers. The database-backed constructor stores the
 * database, an insert adapter and two shared statements. Each query method binds its arguments
 * into a pooled RoomSQLiteQuery, maps cursor rows to ProgramEntity with the same column-by-column
 * code, and closes the cursor and releases the query in finally. Each write method runs a
 * statement or the insert adapter inside a transaction. The provider-backed constructor puts five
 * providers into the same fields, and only get() reads them.
 */
package epg.db


import androidx.room.RoomDatabase
import app.binders.LogConfig
import app.data.batch.CountStore
import app.data.batch.ProgramInsertAdapter
import app.epg.MultiRoleFactory
import app.playback4.ClockSource
import converters.ProgramConverter
import com.symerex.client.connect.core.room.EPGRoomDatabase_Impl
import com.symerex.client.reta.android.store.DeleteAllStatement
import com.symerex.client.reta.android.store.DeleteByChannelStatement
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Provider
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import app.scheduling.Scheduler
import app.reporting.ErrorReporter
import app.config.ServiceConfig
import app.source.ProgramDataSource
import app.data.program.ProgramEntity

/**
 * Which methods work depends on the constructor used. The table methods cast the fields to
 * EPGRoomDatabase_Impl, ProgramInsertAdapter, DeleteAllStatement, DeleteByChannelStatement or
 * ProgramConverter. get() casts the same fields to Provider and MultiRoleFactory. A method of the
 * other form therefore ends in ClassCastException.
 */
class ProgramDao : ProgramDataSource, CountStore {
    /**
     * In the database-backed form these five slots hold the Room database, the insert adapter, the
     * two statement holders and a ProgramConverter. In the provider-backed form the same slots
     * hold the injected providers, paired as the second constructor assigns them.
     */
    val database: Any
    val insertAdapter: Any
    val deleteAllStatement: Any
    val deleteByChannelStatement: Any
    val converter: Any

    /**
     * The database stored here serves every query and write method. ProgramInsertAdapter receives
     * both this DAO and the database. The two statement holders are built once here and are
     * acquired from again on each size() and countByName() call.
     */
    constructor(db: EPGRoomDatabase_Impl) {
        converter = ProgramConverter()
        database = db
        insertAdapter = ProgramInsertAdapter(this, db)
        AtomicBoolean(false)
        AtomicBoolean(false)
        deleteAllStatement = DeleteAllStatement(db, 1)
        deleteByChannelStatement = DeleteByChannelStatement(db, 1)
    }

    // Provider-backed form: the fields hold the providers that get() resolves.
    constructor(
        executorProvider: Provider<*>,
        serviceConfigProvider: Provider<*>,
        schedulerFactory: MultiRoleFactory,
        clockProvider: Provider<*>,
        errorReporterProvider: Provider<*>,
    ) {
        // Here database keeps the executor provider, insertAdapter the service-config provider,
        // deleteByChannelStatement the scheduler factory, converter the clock provider and
        // deleteAllStatement the error-reporter provider. get() must read them back in exactly
        // this pairing.
        database = executorProvider
        insertAdapter = serviceConfigProvider
        deleteByChannelStatement = schedulerFactory
        converter = clockProvider
        deleteAllStatement = errorReporterProvider
    }

    /**
     * Returns the row count that executeUpdateDelete() reports for the statement held in
     * deleteAllStatement, so zero means the statement changed no rows. Nothing is bound, which is
     * why the method takes no arguments.
     */
    override fun size(): Int {
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        // This is Room's guard for blocking calls. It throws IllegalStateException when called
        // from a coroutine context inherited from a suspending Room transaction that is not
        // running on this thread. Each method below starts with the same check.
        db.assertNotSuspendingTransaction()
        // The statement comes from the held object through acquire() and is given back through
        // release(stmt) in finally. It is handed back whether executeUpdateDelete() completes or
        // throws. setTransactionSuccessful() is reached only when it returns normally, and
        // endTransaction() runs in every case.
        val sharedStmt: SharedSQLiteStatement = deleteAllStatement as DeleteAllStatement
        val stmt = sharedStmt.acquire()
        db.beginTransaction()
        try {
            val result = stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
            sharedStmt.release(stmt)
        }
    }

    /**
     * Returns every row whose batchId equals name, in whatever order SQLite yields them, because
     * the query has no ORDER BY. A null name binds NULL, and batchId = NULL is never true in SQL,
     * so null gives an empty list rather than the rows whose batchId is null.
     */
    override fun listByName(name: String?): ArrayList<ProgramEntity> {
        val converter = this.converter as ProgramConverter
        val sql = "SELECT * FROM LITE_PROGRAM_DATA WHERE batchId=?"
        // The pooled query is sized for one argument. The finally block must release it after the
        // cursor is closed, and it must not be used after release because Room hands it out again.
        val stmt = RoomSQLiteQuery.acquire(sql, 1)
        if (name == null) {
            stmt.bindNull(1)
        } else {
            stmt.bindString(1, name)
        }
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        // The SELECT runs here, and the returned cursor is closed in the finally below whether
        // mapping succeeds or throws.
        val cursor = db.query(stmt)
        try {
            // Column indexes are looked up once, before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the table lacks a named column, and that path still
            // passes through the finally.
            val idxId = cursor.getColumnIndexOrThrow("_id")
            val idxBatchId = cursor.getColumnIndexOrThrow("batchId")
            val idxProgramId = cursor.getColumnIndexOrThrow("id")
            val idxName = cursor.getColumnIndexOrThrow("name")
            val idxStartTime = cursor.getColumnIndexOrThrow("startTime")
            val idxEndTime = cursor.getColumnIndexOrThrow("endTime")
            val idxCategory = cursor.getColumnIndexOrThrow("category")
            val idxRating = cursor.getColumnIndexOrThrow("childProtectionRating")
            val idxGenre = cursor.getColumnIndexOrThrow("genreList")
            val idxChannelId = cursor.getColumnIndexOrThrow("channelId")
            val idxIsRepeat = cursor.getColumnIndexOrThrow("isRepeat")
            val idxSeriesId = cursor.getColumnIndexOrThrow("seriesId")
            val idxSeriesName = cursor.getColumnIndexOrThrow("seriesName")
            val idxSubcategory = cursor.getColumnIndexOrThrow("subcategory")
            val idxProgramIdWithBatchId = cursor.getColumnIndexOrThrow("programIdWithBatchId")
            // The list is presized to cursor.count, the number of matching rows, so it does not
            // grow while the loop adds entities.
            val results = ArrayList<ProgramEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ProgramEntity()
                // _id goes to setId while the separate id column goes to setRoomId. They are
                // different columns and must not be swapped.
                entity.setId(cursor.getLong(idxId))
                entity.setBatchId(
                    if (cursor.isNull(idxBatchId)) null else cursor.getString(idxBatchId),
                )
                entity.setRoomId(
                    if (cursor.isNull(idxProgramId)) null else cursor.getString(idxProgramId),
                )
                entity.setName(
                    if (cursor.isNull(idxName)) null else cursor.getString(idxName),
                )
                // startTime, endTime, _id and isRepeat are read directly with no isNull check,
                // unlike the text columns around them.
                entity.setStartTime(cursor.getLong(idxStartTime))
                entity.setEndTime(cursor.getLong(idxEndTime))
                val catStr = if (cursor.isNull(idxCategory)) null else cursor.getString(idxCategory)
                // category is stored as text and converted by ProgramConverter.fromStorage, which
                // receives null when the column is NULL. genreList below goes through the same
                // conversion.
                entity.setCategory(ProgramConverter.fromStorage(catStr))
                entity.setRating(
                    if (cursor.isNull(idxRating)) null else cursor.getString(idxRating),
                )
                val genreStr = if (cursor.isNull(idxGenre)) null else cursor.getString(idxGenre)
                entity.setGenre(ProgramConverter.fromStorage(genreStr))
                entity.setChannelId(
                    if (cursor.isNull(idxChannelId)) null else cursor.getString(idxChannelId),
                )
                // isRepeat is stored as an integer, so 0 gives false and any other value, such as
                // 1 or 2, gives true.
                entity.setRepeat(cursor.getInt(idxIsRepeat) != 0)
                entity.setSeriesId(
                    if (cursor.isNull(idxSeriesId)) null else cursor.getString(idxSeriesId),
                )
                entity.setSeriesName(
                    if (cursor.isNull(idxSeriesName)) null else cursor.getString(idxSeriesName),
                )
                entity.setSubcategory(
                    if (cursor.isNull(idxSubcategory)) null else cursor.getString(idxSubcategory),
                )
                // programIdWithBatchId is copied as stored and is not derived here from id and
                // batchId.
                entity.setProgramIdWithBatchId(
                    if (cursor.isNull(idxProgramIdWithBatchId)) {
                        null
                    } else {
                        cursor.getString(
                            idxProgramIdWithBatchId,
                        )
                    },
                )
                results.add(entity)
            }
            return results
        } finally {
            cursor.close()
            stmt.release()
        }
    }

    /**
     * Returns the programs on any of the given channels that are on air at time, with both ends
     * inclusive. For time 500, a row from 400 to 600 matches, and so does a row with startTime 500
     * and endTime 500.
     */
    override fun listByIds(
        time: Long,
        ids: List<String?>,
    ): ArrayList<ProgramEntity> {
        val converter = this.converter as ProgramConverter
        val builder =
            StringBuilder(
                "SELECT * FROM LITE_PROGRAM_DATA WHERE channelId IN ("
            )
        val idCount = ids.size
        // The bind loop below fills slots 1 to idCount. appendPlaceholders must therefore write
        // exactly idCount markers for the two time values to land at idCount + 1 and idCount + 2.
        LogConfig.appendPlaceholders(builder, idCount)
        builder.append(") AND startTime <= ").append("?")
        builder.append(" AND endTime >= ").append("?")
        val sql = builder.toString()
        // With three ids, bindCount is 5. The ids take slots 1 to 3, and time is bound at 4 for
        // startTime <= ? and again at 5 for endTime >= ?.
        val bindCount = idCount + 2
        val stmt = RoomSQLiteQuery.acquire(sql, bindCount)
        var index = 1
        for (id in ids) {
            if (id == null) {
                // A null id binds NULL, which no channelId matches inside IN, so it only occupies
                // its slot.
                stmt.bindNull(index)
            } else {
                stmt.bindString(index, id)
            }
            index++
        }
        stmt.bindLong(idCount + 1, time)
        stmt.bindLong(bindCount, time)
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(stmt)
        try {
            // Column lookup and row mapping repeat listByName exactly. A change to the table or to
            // ProgramEntity needs the same edit in all four readers: listByName, listByIds,
            // listInRange and findOne.
            val idxId = cursor.getColumnIndexOrThrow("_id")
            val idxBatchId = cursor.getColumnIndexOrThrow("batchId")
            val idxProgramId = cursor.getColumnIndexOrThrow("id")
            val idxName = cursor.getColumnIndexOrThrow("name")
            val idxStartTime = cursor.getColumnIndexOrThrow("startTime")
            val idxEndTime = cursor.getColumnIndexOrThrow("endTime")
            val idxCategory = cursor.getColumnIndexOrThrow("category")
            val idxRating = cursor.getColumnIndexOrThrow("childProtectionRating")
            val idxGenre = cursor.getColumnIndexOrThrow("genreList")
            val idxChannelId = cursor.getColumnIndexOrThrow("channelId")
            val idxIsRepeat = cursor.getColumnIndexOrThrow("isRepeat")
            val idxSeriesId = cursor.getColumnIndexOrThrow("seriesId")
            val idxSeriesName = cursor.getColumnIndexOrThrow("seriesName")
            val idxSubcategory = cursor.getColumnIndexOrThrow("subcategory")
            val idxProgramIdWithBatchId = cursor.getColumnIndexOrThrow("programIdWithBatchId")
            val results = ArrayList<ProgramEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ProgramEntity()
                entity.setId(cursor.getLong(idxId))
                entity.setBatchId(
                    if (cursor.isNull(idxBatchId)) null else cursor.getString(idxBatchId),
                )
                entity.setRoomId(
                    if (cursor.isNull(idxProgramId)) null else cursor.getString(idxProgramId),
                )
                entity.setName(
                    if (cursor.isNull(idxName)) null else cursor.getString(idxName),
                )
                entity.setStartTime(cursor.getLong(idxStartTime))
                entity.setEndTime(cursor.getLong(idxEndTime))
                val catStr = if (cursor.isNull(idxCategory)) null else cursor.getString(idxCategory)
                entity.setCategory(ProgramConverter.fromStorage(catStr))
                entity.setRating(
                    if (cursor.isNull(idxRating)) null else cursor.getString(idxRating),
                )
                val genreStr = if (cursor.isNull(idxGenre)) null else cursor.getString(idxGenre)
                entity.setGenre(ProgramConverter.fromStorage(genreStr))
                entity.setChannelId(
                    if (cursor.isNull(idxChannelId)) null else cursor.getString(idxChannelId),
                )
                entity.setRepeat(cursor.getInt(idxIsRepeat) != 0)
                entity.setSeriesId(
                    if (cursor.isNull(idxSeriesId)) null else cursor.getString(idxSeriesId),
                )
                entity.setSeriesName(
                    if (cursor.isNull(idxSeriesName)) null else cursor.getString(idxSeriesName),
                )
                entity.setSubcategory(
                    if (cursor.isNull(idxSubcategory)) null else cursor.getString(idxSubcategory),
                )
                entity.setProgramIdWithBatchId(
                    if (cursor.isNull(idxProgramIdWithBatchId)) {
                        null
                    } else {
                        cursor.getString(
                            idxProgramIdWithBatchId,
                        )
                    },
                )
                results.add(entity)
            }
            return results
        } finally {
            cursor.close()
            stmt.release()
        }
    }

    /**
     * Each call runs get() on the four providers and on the MultiRoleFactory and casts each result
     * to the type SeriesCallback takes. They are passed in the order Executor, ServiceConfig,
     * Scheduler, ClockSource, ErrorReporter. Nothing is cached, so every call repeats the lookups.
     * A source that yields another type fails here with ClassCastException.
     */
    override fun get(): Any {
        val executor =
            (database as Provider<*>).get() as java.util.concurrent.Executor
        val logConfig = (insertAdapter as Provider<*>).get() as ServiceConfig
        val logger = (deleteByChannelStatement as MultiRoleFactory).get() as Scheduler
        val playerManager =
            (converter as Provider<*>).get() as ClockSource
        val performanceLogger =
            (deleteAllStatement as Provider<*>).get() as ErrorReporter
        return SeriesCallback(executor, logConfig, logger, playerManager, performanceLogger)
    }

    /**
     * Returns programs on the given channels whose span overlaps start to end, with both ends
     * inclusive. With start 100 and end 200, a row from 150 to 300 matches, since 150 <= 200 and
     * 300 >= 100. A row from 200 to 250 matches because it touches end. A row from 50 to 99 does
     * not, because 99 < 100.
     */
    override fun listInRange(
        ids: List<String>,
        start: Long,
        end: Long,
    ): ArrayList<ProgramEntity> {
        val converter = this.converter as ProgramConverter
        val builder =
            StringBuilder(
                "SELECT * FROM LITE_PROGRAM_DATA WHERE startTime <= ? AND endTime >= ? AND channelId IN ("
            )
        val idCount = ids.size
        LogConfig.appendPlaceholders(builder, idCount)
        builder.append(")")
        // The order here is the reverse of listByIds. end and start take slots 1 and 2, and the
        // ids begin at slot 3. With two ids bindCount is 4 and the ids go to slots 3 and 4.
        val bindCount = idCount + 2
        val stmt = RoomSQLiteQuery.acquire(builder.toString(), bindCount)
        // Slot 1 is compared with startTime and slot 2 with endTime, so end must be bound first.
        // Swapping the two binds would instead return only programs that cover the whole range.
        stmt.bindLong(1, end)
        stmt.bindLong(2, start)
        var index = 3
        for (id in ids) {
            if (id == null) {
                stmt.bindNull(index)
            } else {
                stmt.bindString(index, id)
            }
            index++
        }
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(stmt)
        try {
            val idxId = cursor.getColumnIndexOrThrow("_id")
            val idxBatchId = cursor.getColumnIndexOrThrow("batchId")
            val idxProgramId = cursor.getColumnIndexOrThrow("id")
            val idxName = cursor.getColumnIndexOrThrow("name")
            val idxStartTime = cursor.getColumnIndexOrThrow("startTime")
            val idxEndTime = cursor.getColumnIndexOrThrow("endTime")
            val idxCategory = cursor.getColumnIndexOrThrow("category")
            val idxRating = cursor.getColumnIndexOrThrow("childProtectionRating")
            val idxGenre = cursor.getColumnIndexOrThrow("genreList")
            val idxChannelId = cursor.getColumnIndexOrThrow("channelId")
            val idxIsRepeat = cursor.getColumnIndexOrThrow("isRepeat")
            val idxSeriesId = cursor.getColumnIndexOrThrow("seriesId")
            val idxSeriesName = cursor.getColumnIndexOrThrow("seriesName")
            val idxSubcategory = cursor.getColumnIndexOrThrow("subcategory")
            val idxProgramIdWithBatchId = cursor.getColumnIndexOrThrow("programIdWithBatchId")
            val results = ArrayList<ProgramEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val entity = ProgramEntity()
                entity.setId(cursor.getLong(idxId))
                entity.setBatchId(
                    if (cursor.isNull(idxBatchId)) null else cursor.getString(idxBatchId),
                )
                entity.setRoomId(
                    if (cursor.isNull(idxProgramId)) null else cursor.getString(idxProgramId),
                )
                entity.setName(
                    if (cursor.isNull(idxName)) null else cursor.getString(idxName),
                )
                entity.setStartTime(cursor.getLong(idxStartTime))
                entity.setEndTime(cursor.getLong(idxEndTime))
                val catStr = if (cursor.isNull(idxCategory)) null else cursor.getString(idxCategory)
                entity.setCategory(ProgramConverter.fromStorage(catStr))
                entity.setRating(
                    if (cursor.isNull(idxRating)) null else cursor.getString(idxRating),
                )
                val genreStr = if (cursor.isNull(idxGenre)) null else cursor.getString(idxGenre)
                entity.setGenre(ProgramConverter.fromStorage(genreStr))
                entity.setChannelId(
                    if (cursor.isNull(idxChannelId)) null else cursor.getString(idxChannelId),
                )
                entity.setRepeat(cursor.getInt(idxIsRepeat) != 0)
                entity.setSeriesId(
                    if (cursor.isNull(idxSeriesId)) null else cursor.getString(idxSeriesId),
                )
                entity.setSeriesName(
                    if (cursor.isNull(idxSeriesName)) null else cursor.getString(idxSeriesName),
                )
                entity.setSubcategory(
                    if (cursor.isNull(idxSubcategory)) null else cursor.getString(idxSubcategory),
                )
                entity.setProgramIdWithBatchId(
                    if (cursor.isNull(idxProgramIdWithBatchId)) {
                        null
                    } else {
                        cursor.getString(
                            idxProgramIdWithBatchId,
                        )
                    },
                )
                results.add(entity)
            }
            return results
        } finally {
            cursor.close()
            stmt.release()
        }
    }

    /**
     * Deletes every row whose batchId is in ids and returns the number of rows removed. For ids b1
     * and b2 the statement gets two markers, bound at slots 1 and 2, and the result counts rows
     * having either batchId.
     */
    override fun countMatching(ids: List<String>): Int {
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val builder = StringBuilder()
        builder.append("DELETE FROM LITE_PROGRAM_DATA WHERE batchId IN (")
        LogConfig.appendPlaceholders(builder, ids.size)
        builder.append(")")
        // The statement is compiled on each call rather than held in a field, because its number
        // of markers changes with ids.size. Binding is done before the transaction begins.
        val stmt = db.compileStatement(builder.toString())
        var index = 1
        for (id in ids) {
            if (id == null) {
                stmt.bindNull(index)
            } else {
                stmt.bindString(index, id)
            }
            index++
        }
        // Wrapping the delete in a transaction makes it all-or-nothing. If executeUpdateDelete()
        // throws, endTransaction() runs without the success mark and the partial delete is rolled
        // back.
        db.beginTransaction()
        // setTransactionSuccessful() runs only after executeUpdateDelete() returns, and
        // endTransaction() runs on every path.
        try {
            val result = stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns one row for channelId whose span contains time, or null when none does. With no
     * ORDER BY, overlapping rows leave the choice to SQLite. For time 1000, both a program from
     * 900 to 1000 and one from 1000 to 1100 match, since both comparisons are inclusive, and
     * either may come back.
     */
    override fun findOne(
        time: Long,
        channelId: String,
    ): ProgramEntity? {
        val converter = this.converter as ProgramConverter
        val sql =
            "SELECT * FROM LITE_PROGRAM_DATA WHERE channelId = ? AND startTime <= ? AND endTime >= ? LIMIT 1"
        // There are three slots: channelId at 1, then time twice, at 2 against startTime and at 3
        // against endTime.
        val stmt = RoomSQLiteQuery.acquire(sql, 3)
        if (channelId == null) {
            stmt.bindNull(1)
        } else {
            stmt.bindString(1, channelId)
        }
        stmt.bindLong(2, time)
        stmt.bindLong(3, time)
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        val cursor = db.query(stmt)
        try {
            val idxId = cursor.getColumnIndexOrThrow("_id")
            val idxBatchId = cursor.getColumnIndexOrThrow("batchId")
            val idxProgramId = cursor.getColumnIndexOrThrow("id")
            val idxName = cursor.getColumnIndexOrThrow("name")
            val idxStartTime = cursor.getColumnIndexOrThrow("startTime")
            val idxEndTime = cursor.getColumnIndexOrThrow("endTime")
            val idxCategory = cursor.getColumnIndexOrThrow("category")
            val idxRating = cursor.getColumnIndexOrThrow("childProtectionRating")
            val idxGenre = cursor.getColumnIndexOrThrow("genreList")
            val idxChannelId = cursor.getColumnIndexOrThrow("channelId")
            val idxIsRepeat = cursor.getColumnIndexOrThrow("isRepeat")
            val idxSeriesId = cursor.getColumnIndexOrThrow("seriesId")
            val idxSeriesName = cursor.getColumnIndexOrThrow("seriesName")
            val idxSubcategory = cursor.getColumnIndexOrThrow("subcategory")
            val idxProgramIdWithBatchId = cursor.getColumnIndexOrThrow("programIdWithBatchId")
            val result: ProgramEntity? =
                if (cursor.moveToFirst()) {
                    val entity = ProgramEntity()
                    entity.setId(cursor.getLong(idxId))
                    entity.setBatchId(
                        if (cursor.isNull(idxBatchId)) null else cursor.getString(idxBatchId),
                    )
                    entity.setRoomId(
                        if (cursor.isNull(idxProgramId)) null else cursor.getString(idxProgramId),
                    )
                    entity.setName(
                        if (cursor.isNull(idxName)) null else cursor.getString(idxName),
                    )
                    entity.setStartTime(cursor.getLong(idxStartTime))
                    entity.setEndTime(cursor.getLong(idxEndTime))
                    val catStr =
                        if (cursor.isNull(idxCategory)) null else cursor.getString(idxCategory)
                    entity.setCategory(ProgramConverter.fromStorage(catStr))
                    entity.setRating(
                        if (cursor
                                .isNull(
                                    idxRating,
                                )
                        ) {
                            null
                        } else {
                            cursor.getString(idxRating)
                        },
                    )
                    val genreStr =
                        if (cursor.isNull(idxGenre)) null else cursor.getString(idxGenre)
                    entity.setGenre(ProgramConverter.fromStorage(genreStr))
                    entity.setChannelId(
                        if (cursor.isNull(idxChannelId)) null else cursor.getString(idxChannelId),
                    )
                    entity.setRepeat(cursor.getInt(idxIsRepeat) != 0)
                    entity.setSeriesId(
                        if (cursor.isNull(idxSeriesId)) null else cursor.getString(idxSeriesId),
                    )
                    entity.setSeriesName(
                        if (cursor.isNull(idxSeriesName)) null else cursor.getString(idxSeriesName),
                    )
                    entity.setSubcategory(
                        if (cursor.isNull(idxSubcategory)) null else cursor.getString(idxSubcategory),
                    )
                    entity.setProgramIdWithBatchId(
                        if (cursor.isNull(idxProgramIdWithBatchId)) {
                            null
                        } else {
                            cursor.getString(idxProgramIdWithBatchId)
                        },
                    )
                    entity
                } else {
                    null
                }
            return result
        } finally {
            cursor.close()
            stmt.release()
        }
    }

    /**
     * The whole list is inserted in one transaction. If the adapter throws partway, ending the
     * transaction without the success mark rolls back the rows this call already wrote. When a
     * caller already holds a transaction, this one nests inside it, and the outer transaction
     * decides whether the rows persist.
     */
    override fun addAll(entities: List<ProgramEntity>) {
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        // The insert and setTransactionSuccessful() are both inside the try. If insert throws,
        // setTransactionSuccessful() is skipped while endTransaction() still runs.
        try {
            (insertAdapter as ProgramInsertAdapter).insert(entities)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Runs the statement held in deleteByChannelStatement with name as its only argument and
     * returns the changed-row count from executeUpdateDelete(). Unlike countMatching, it reuses
     * one shared statement instead of compiling a new one on each call.
     */
    override fun countByName(name: String?): Int {
        val db: RoomDatabase = database as EPGRoomDatabase_Impl
        db.assertNotSuspendingTransaction()
        // This follows the same pattern as size(). The statement from acquire() is bound at index 1,
        // then returned through release(stmt) after endTransaction() in finally, even if
        // executeUpdateDelete() throws. A null name takes bindNull, and bindString is used only
        // for a non-null value.
        val sharedStmt: SharedSQLiteStatement = deleteByChannelStatement as DeleteByChannelStatement
        val stmt = sharedStmt.acquire()
        if (name == null) {
            stmt.bindNull(1)
        } else {
            stmt.bindString(1, name)
        }
        // The bound statement and its commit form one unit here. A throw from
        // executeUpdateDelete() leaves the transaction unmarked, so endTransaction() rolls back
        // any change it made.
        db.beginTransaction()
        try {
            val result = stmt.executeUpdateDelete()
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
            sharedStmt.release(stmt)
        }
    }
}
