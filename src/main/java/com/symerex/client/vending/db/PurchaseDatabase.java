package com.symerex.client.vending.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.storage.DatabaseHelper;

import com.google.gson.Gson;
import com.symerex.client.rest.data.PurchasedData;

import java.util.ArrayList;
import java.util.List;

/**
 * The purchases kept on the device, shared process-wide ([instance], made by the first
 * vending.purchase.PurchaseManager): a refresh replaces the content purchases with the ones the
 * backend lists, and the managers' caches are rebuilt from every stored row.
 */
public final class PurchaseDatabase {

    public static PurchaseDatabase instance;

    public DatabaseHelper databaseHelper;

    private final Gson gson = new Gson();

    /** Removes the stored purchases of type "content" (those that the purchased call lists). */
    public synchronized void deleteContentPurchases() {
        databaseHelper.getWritableDatabase().delete(DatabaseHelper.TABLE_PURCHASES, "type = ?", new String[]{"content"});
    }

    /** Stores [purchases], each under its id and type, in one transaction. */
    public synchronized void insertPurchases(List<PurchasedData> purchases) {
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            for (PurchasedData purchase : purchases) {
                ContentValues values = new ContentValues(3);
                values.put("id", purchase.id);
                values.put("type", purchase.type);
                values.put("data", gson.toJson(purchase));
                db.insert(DatabaseHelper.TABLE_PURCHASES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** Every stored purchase, in the order stored. */
    public synchronized ArrayList<PurchasedData> getPurchases() {
        ArrayList<PurchasedData> purchases = new ArrayList<>();
        try (Cursor cursor = databaseHelper.getReadableDatabase()
                .query(DatabaseHelper.TABLE_PURCHASES, new String[]{"data"}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                purchases.add(gson.fromJson(cursor.getString(0), PurchasedData.class));
            }
        }
        return purchases;
    }
}
