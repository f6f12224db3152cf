/*
 * Stand-in for androidx.tvprovider.media.tv.WatchNextProgram (androidx.tvprovider:tvprovider, served
 * only by Google's Maven). Only the members that UpdateWatchNextRowCallback calls: a program is a set
 * of ContentValues under the android.media.tv.TvContract.WatchNextPrograms column names, read from a
 * provider cursor or put by its Builder, and handed to the ContentResolver by toContentValues().
 */
package androidx.tvprovider.media.tv;

import android.content.ContentValues;
import android.database.Cursor;
import android.media.tv.TvContract;

public final class WatchNextProgram {

    /** The program's columns (the library keeps them in its base class). */
    public final ContentValues values;

    public WatchNextProgram(Builder builder) {
        values = new ContentValues(builder.values);
    }

    /** A program holding every column of the cursor's current row, by its type. */
    public static WatchNextProgram fromCursor(Cursor cursor) {
        Builder builder = new Builder();
        for (int i = 0; i < cursor.getColumnCount(); i++) {
            String column = cursor.getColumnName(i);
            switch (cursor.getType(i)) {
                case Cursor.FIELD_TYPE_NULL:
                    builder.values.putNull(column);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    builder.values.put(column, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    builder.values.put(column, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    builder.values.put(column, cursor.getBlob(i));
                    break;
                default:
                    builder.values.put(column, cursor.getString(i));
            }
        }
        return builder.build();
    }

    /** The columns to insert or update; browsable is left out, as only the system may set it. */
    public ContentValues toContentValues() {
        ContentValues result = new ContentValues(values);
        result.remove(TvContract.WatchNextPrograms.COLUMN_BROWSABLE);
        return result;
    }

    @Override
    public String toString() {
        return "WatchNextProgram{" + values + "}";
    }

    public static final class Builder {

        public final ContentValues values;

        public Builder() {
            values = new ContentValues();
        }

        /** Starts from the program's columns, so those not put again keep their values. */
        public Builder(WatchNextProgram program) {
            values = new ContentValues(program.values);
        }

        public WatchNextProgram build() {
            return new WatchNextProgram(this);
        }
    }
}
