/*
 * Stores purchase records in local SQLite tables named "purchase" or "purchase_" plus a suffix.
 * Writes and deletes run inside a transaction, and every method is synchronized on the instance.
 * Each call first reopens the writable database through the helper. Failures are logged and
 * returned as false, or for reads as an empty or partial list, instead of being thrown.
 */
package app.vending.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.symerex.client.rest.data.PurchasedData;
import com.symerex.client.vending.db.PurchaseTableColumn;

import app.track.model.StringUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;

public final class PurchaseDatabase {
    public static PurchaseDatabase instance;
    public static final Logger logger = org.slf4j.LoggerFactory.getLogger(PurchaseDatabase.class);
    public PurchaseDbHelper helper;
    public SQLiteDatabase database;

    public PurchaseDatabase(Context context) {
        helper = new PurchaseDbHelper(context);
    }

    public void openDatabase() {
        // getWritableDatabase creates or upgrades the schema through the helper on the first open,
        // and returns the cached connection after that.
        database = helper.getWritableDatabase();
    }

    public synchronized boolean removeByOfferId(String offerId) {
        try {
            openDatabase();
            // One transaction covers all four tables, so a failure in any delete rolls back the
            // others.
            database.beginTransaction();
            String[] selectionArgs = new String[]{String.valueOf(offerId)};
            database.delete("purchase", PurchaseTableColumn.OFFER_ID.mName + " = ?", selectionArgs);
            database.delete("purchase_content", PurchaseTableColumn.OFFER_ID.mName + " = ?", selectionArgs);
            database.delete("purchase_mhd", PurchaseTableColumn.OFFER_ID.mName + " = ?", selectionArgs);
            database.delete("purchase_expired_trial", PurchaseTableColumn.OFFER_ID.mName + " = ?", selectionArgs);
            // Without this mark, the endTransaction call in finally rolls the work back.
            database.setTransactionSuccessful();
            return true;

        } catch (Exception e) {
            logger.error("error removing purchase data by offer id {}: {}", offerId, e.getMessage());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * This deletes every row of "purchase_" plus the given name but keeps the table; for example,
     * "mhd" empties purchase_mhd.
     */
    public synchronized boolean dropTable(String tableName) {
        try {
            openDatabase();
            database.beginTransaction();
            database.delete("purchase_" + tableName, null, null);
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logger.error("error removing purchases table {}: {}", tableName, e.getMessage());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    public synchronized boolean saveAll(String suffix, List<PurchasedData> purchases) {
        try {
            openDatabase();
            database.beginTransaction();
            for (PurchasedData purchase : purchases) {
                ContentValues contentValues = StringUtils.toContentValues(purchase);
                // A conflicting row is replaced, so saving an existing purchase again overwrites
                // it. One failure rolls back the whole batch.
                database.insertWithOnConflict("purchase_" + suffix, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            }
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    public synchronized boolean save(String suffix, PurchasedData purchase) {
        try {
            openDatabase();
            database.beginTransaction();
            ContentValues contentValues = StringUtils.toContentValues(purchase);
            database.insertWithOnConflict("purchase_" + suffix, null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            database.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            logger.error(e.getMessage());
            return false;
        } finally {
            database.endTransaction();
        }
    }

    public synchronized List<PurchasedData> getPurchases(String suffix) {
        ArrayList<PurchasedData> purchases = new ArrayList<>();
        Cursor cursor = null;
        try {
            openDatabase();
            // Reads every row with all listed columns, with no filter or ordering.
            cursor = database.query("purchase_" + suffix, PurchaseTableColumn.getColumnNames(), null, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    purchases.add(StringUtils.rsToPurchasedData(cursor));
                    cursor.moveToNext();
                }
            }
        } catch (SQLiteException e) {
            logger.error("SQLiteException getting purchases for table {}: {}", suffix, e.getMessage());
        } finally {
            // The cursor is closed on every path, including after a failed read.
            if (cursor != null) {
                cursor.close();
            }
        }
        return purchases;
    }
}
