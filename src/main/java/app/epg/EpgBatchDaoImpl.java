/*
 * Stores and reads EpgBatch rows in the EPG_BATCH table of the database given to the first
 * constructor, implementing ItemStore. Each write method calls b on the database, runs its
 * statement or adapter between c and m, and calls j in a finally block so j runs even when the
 * statement throws; the helper objects built in the constructor share that database. Read methods
 * either bind their own SQL or run a query object the caller supplies, and map each row into an
 * EpgBatch, turning the stored channelIds text into a list through ProgramConverter.
 */
package app.epg;

import android.database.Cursor;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.room.RoomDatabase;

import com.symerex.client.connect.core.room.EPGRoomDatabase_Impl;

import app.data.batch.EpgBatchClearStatement;
import app.data.batch.EpgBatchDeleteAdapter;
import app.data.batch.EpgBatchInsertAdapter;
import app.data.batch.EpgBatchInsertOneAdapter;
import app.data.batch.ItemStore;
import converters.ProgramConverter;
import com.symerex.client.connect.core.epg.EpgBatch;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class EpgBatchDaoImpl implements ItemStore {

	/**
	 * Typed Object so both constructors can fill the same fields; every store method casts back to
	 * the types the first constructor sets, so calling them on an instance built by the second
	 * throws ClassCastException.
	 */
	public final Object database;
	public final Object insertAdapter;
	public final Object converter;
	public final Object insertOneAdapter;
	public final Object deleteAdapter;
	public final Object clearStatement;

	public EpgBatchDaoImpl(EPGRoomDatabase_Impl database) {
		this.converter = new ProgramConverter();
		this.database = database;
		// The insert and delete adapters receive this instance as well as the database; the other
		// two helpers get only the database.
		this.insertAdapter = new EpgBatchInsertAdapter(this, database, 0);
		this.insertOneAdapter = new EpgBatchInsertOneAdapter(database);
		this.deleteAdapter = new EpgBatchDeleteAdapter(this, database);
		this.clearStatement = new EpgBatchClearStatement(database);
	}

	@Override
	public void clear() {
		// The statement is taken from clearStatement before c runs and handed back through
		// clearStatement.c in the finally block, after j, whether or not execution succeeded.
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		EpgBatchClearStatement clearStatement = (EpgBatchClearStatement) this.clearStatement;
		P1.e_2 sqliteStatement_Impl = clearStatement.a();
		database_Impl.c();
		try {
			sqliteStatement_Impl.b();
			database_Impl.m();
		} finally {
			database_Impl.j();
			clearStatement.c(sqliteStatement_Impl);
		}
	}

	@Override
	public ArrayList query(long startTime, long end, String query) {
		int i = 3;
		// Three placeholders: regionId, then the window end, then the window start. A batch
		// matches when it starts no later than end and finishes no earlier than startTime; e.g. a
		// batch at 100 lasting 50 matches the window 140 to 200, since 100 <= 200 and 150 >= 140.
		K1.h_2 roomQuery = K1.h_2.c(i, "SELECT * FROM EPG_BATCH WHERE regionId = ? AND startTime <= ? AND (startTime + duration) >= ?");
		// A null region is bound as SQL NULL, and regionId = NULL is never true in SQL, so no rows
		// come back.
		if (query == null) {
			roomQuery.W(1);
		} else {
			roomQuery.m(1, query);
		}
		roomQuery.B(2, end);
		roomQuery.B(3, startTime);
		RoomDatabase database = (EPGRoomDatabase_Impl) this.database;
		database.b();
		Cursor cursor = database.l(roomQuery);
		try {
			ArrayList batches = new ArrayList(cursor.getCount());
			int columnIndex = M1.a_2.a(cursor, "batchId");
			int columnIndex2 = M1.a_2.a(cursor, "channelIds");
			int columnIndex3 = M1.a_2.a(cursor, "startTime");
			int columnIndex4 = M1.a_2.a(cursor, "duration");
			int columnIndex5 = M1.a_2.a(cursor, "lastLoadedTime");
			int columnIndex6 = M1.a_2.a(cursor, "regionId");
			while (cursor.moveToNext()) {
				String regionId = null;
				String batchId = cursor.isNull(columnIndex) ? null : cursor.getString(columnIndex);
				String channelIds = cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2);
				ProgramConverter converter = (ProgramConverter) this.converter;
				converter.getClass();
				List ids = ProgramConverter.fromStorage(channelIds);
				long batchStartTime = cursor.getLong(columnIndex3);
				long duration = cursor.getLong(columnIndex4);
				long loadedTime = cursor.getLong(columnIndex5);
				// A NULL regionId column leaves regionId null; batchId and channelIds get the same
				// null handling above.
				if (!cursor.isNull(columnIndex6)) {
					regionId = cursor.getString(columnIndex6);
				}
				batches.add(new EpgBatch(batchId, ids, batchStartTime, duration, loadedTime, regionId));
			}
			return batches;
		} finally {
			// The cursor and the query object are released even if mapping a row throws.
			cursor.close();
			roomQuery.release();
		}
	}

	@Override
	public void deleteAll(List programVersionEntities) {
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		StringBuilder sb = new StringBuilder();
		// Deletes every batch whose regionId is not among the given values, so the list names the
		// regions to keep; one placeholder is appended per entry.
		sb.append("DELETE FROM EPG_BATCH WHERE regionId NOT IN (");
		androidx.room.util.StringUtil.appendPlaceholders(sb, programVersionEntities.size());
		sb.append(")");
		P1.e_2 compileStatement = database_Impl.d(sb.toString());
		int i = 1;
		Iterator iterator = programVersionEntities.iterator();
		while (iterator.hasNext()) {
			String regionId = (String) iterator.next();
			// Placeholders are bound in list order starting at index 1; a null entry is bound as
			// SQL NULL.
			if (regionId == null) {
				compileStatement.W(i);
			} else {
				compileStatement.m(i, regionId);
			}
			i++;
		}
		database_Impl.c();
		try {
			compileStatement.b();
			database_Impl.m();
		} finally {
			database_Impl.j();
		}
	}

	@Override
	public ArrayList findBy(O1.a_2 programVersionEntity) {
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		// Runs the caller's query object as given and keeps only column 0 of each row as a string,
		// null where that column is NULL.
		Cursor cursor = database_Impl.l(programVersionEntity);
		try {
			ArrayList values = new ArrayList(cursor.getCount());
			while (cursor.moveToNext()) {
				values.add(cursor.isNull(0) ? null : cursor.getString(0));
			}
			return values;
		} finally {
			cursor.close();
		}
	}

	@Override
	public void addAll(List epgBatches) {
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		database_Impl.c();
		try {
			((EpgBatchInsertAdapter) this.insertAdapter).e(epgBatches);
			database_Impl.m();
		} finally {
			database_Impl.j();
		}
	}

	@Override
	public ArrayList findAllBy(O1.a_2 programVersionEntity) {
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		// Rows are mapped by readBatch, which copes with columns the caller's query did not
		// select.
		Cursor cursor = database_Impl.l(programVersionEntity);
		try {
			ArrayList batches = new ArrayList(cursor.getCount());
			while (cursor.moveToNext()) {
				batches.add(readBatch(cursor));
			}
			return batches;
		} finally {
			cursor.close();
		}
	}

	public EpgBatch readBatch(android.database.Cursor cursor) {

		// getColumnIndex returns -1 for a column absent from the result; each missing column then
		// yields null for strings and the list, or 0 for the numbers, instead of throwing.
		int columnIndex = cursor.getColumnIndex("batchId");
		int columnIndex2 = cursor.getColumnIndex("channelIds");
		int columnIndex3 = cursor.getColumnIndex("startTime");
		int columnIndex4 = cursor.getColumnIndex("duration");
		int columnIndex5 = cursor.getColumnIndex("lastLoadedTime");
		int columnIndex6 = cursor.getColumnIndex("regionId");
		String regionId = null;
		String batchId = (columnIndex == -1 || cursor.isNull(columnIndex)) ? null : cursor.getString(columnIndex);
		List ids;
		if (columnIndex2 == -1) {
			ids = null;
		} else {
			String channelIds = cursor.isNull(columnIndex2) ? null : cursor.getString(columnIndex2);
			ProgramConverter converter = (ProgramConverter) this.converter;
			converter.getClass();
			ids = ProgramConverter.fromStorage(channelIds);
		}
		long startTime = columnIndex3 == -1 ? 0L : cursor.getLong(columnIndex3);
		long duration = columnIndex4 == -1 ? 0L : cursor.getLong(columnIndex4);
		long loadedTime = columnIndex5 == -1 ? 0L : cursor.getLong(columnIndex5);
		if (columnIndex6 != -1 && !cursor.isNull(columnIndex6)) {
			regionId = cursor.getString(columnIndex6);
		}
		return new EpgBatch(batchId, ids, startTime, duration, loadedTime, regionId);
	}

	@Override
	public void removeAll(List brandLabelEntities) {
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		database_Impl.c();
		try {
			// One statement from insertOneAdapter is reused for every entity: adapter.d is called
			// with it and the entity, then its b runs, and it goes back through adapter.c even if
			// a row fails.
			EpgBatchInsertOneAdapter adapter = (EpgBatchInsertOneAdapter) this.insertOneAdapter;
			P1.e_2 sqliteStatement_Impl = adapter.a();
			try {
				Iterator iterator = brandLabelEntities.iterator();
				while (iterator.hasNext()) {
					adapter.d(sqliteStatement_Impl, iterator.next());
					sqliteStatement_Impl.b();
				}
			} finally {
				adapter.c(sqliteStatement_Impl);
			}
			database_Impl.m();
		} finally {
			database_Impl.j();
		}
	}

	@Override
	public void addItems(Object[] versionObjEntities) {
		// The array must really be an EpgBatch[]; any other array type fails at this cast before
		// the database is touched.
		EpgBatch[] brandObjs = (EpgBatch[]) versionObjEntities;
		RoomDatabase database_Impl = (EPGRoomDatabase_Impl) this.database;
		database_Impl.b();
		database_Impl.c();
		try {
			// Same per-item pattern as removeAll, but with deleteAdapter's statement and an array.
			EpgBatchDeleteAdapter adapter = (EpgBatchDeleteAdapter) this.deleteAdapter;
			P1.e_2 sqliteStatement_Impl = adapter.a();
			try {
				for (EpgBatch episodeProviderEntity : brandObjs) {
					adapter.d(sqliteStatement_Impl, episodeProviderEntity);
					sqliteStatement_Impl.b();
				}
			} finally {
				adapter.c(sqliteStatement_Impl);
			}
			database_Impl.m();
		} finally {
			database_Impl.j();
		}
	}

	// Layout-binding form: the same fields hold the views instead.
	public EpgBatchDaoImpl(ConstraintLayout constraintLayout, EpgScreenBinding epgItemBinding, EpgScreenBinding epgBinding, ImageView header, EpgScreenBinding transparentView, EpgScreenBinding epgFooterView) {
		this.database = constraintLayout;
		this.insertAdapter = epgItemBinding;
		this.converter = epgBinding;
		this.insertOneAdapter = transparentView;
		this.deleteAdapter = epgFooterView;
		this.clearStatement = header;
	}


}
