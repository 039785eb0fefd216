/*
 * Names the local purchase database and defines its schema: four tables built from the same column
 * list, all dropped and recreated on an upgrade.
 */
package app.vending.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.symerex.client.vending.db.PurchaseTableColumn;

import app.track.model.StringUtils;

public class PurchaseDbHelper extends SQLiteOpenHelper {
    public PurchaseDbHelper(Context context) {
        // Raising this version number makes existing databases run onUpgrade on their next open.
        super(context, "symerex_vending.db", null, 14);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(StringUtils.createTableSql("purchase", PurchaseTableColumn.class));
        db.execSQL(StringUtils.createTableSql("purchase_content", PurchaseTableColumn.class));
        db.execSQL(StringUtils.createTableSql("purchase_mhd", PurchaseTableColumn.class));
        db.execSQL(StringUtils.createTableSql("purchase_expired_trial", PurchaseTableColumn.class));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS offer");
        db.execSQL("DROP TABLE IF EXISTS purchase");
        db.execSQL("DROP TABLE IF EXISTS purchase_content");
        db.execSQL("DROP TABLE IF EXISTS purchase_mhd");
        db.execSQL("DROP TABLE IF EXISTS purchase_expired_trial");
        db.execSQL("DROP TABLE IF EXISTS response");
        onCreate(db);
    }
}
