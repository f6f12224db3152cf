package app.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The vending database (vending.purchase.PurchaseManager opens it as "symerex_vending.db"): one table
 * of the user's purchases, each row a purchase's id, type and the purchase as the backend sent it
 * (JSON). A new version drops the old rows; the next refresh of the purchases fills it again.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    public static final String TABLE_PURCHASES = "purchases";

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE_PURCHASES + " (id TEXT, type TEXT, data TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PURCHASES);
        onCreate(db);
    }
}
