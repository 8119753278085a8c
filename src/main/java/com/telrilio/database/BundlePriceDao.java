/*
 * Stores and reads bundle price rows in the bundlesprices table, copying eight string columns to
 * and from BundlePrice fields. open() must run before any other method: it creates a
 * DatabaseHelper and keeps its writable database in db, which every query and write shares, and
 * close() releases both. Reads copy each cursor row into a new BundlePrice by column name, and a
 * bundle's prices are split by plan_model '0' or '1'. Writes use REPLACE, either in one batch
 * transaction or as a single statement.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;
import com.telrilio.database.DatabaseHelper;
import model.BundlePrice;

import java.util.ArrayList;

public class BundlePriceDao {

    Context context;
    DatabaseHelper dbHelper;
    /**
     * Null until open() runs, so every query or write needs open() first.
     */
    SQLiteDatabase db;

    public BundlePriceDao(Context context) {
        this.context = context;
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    public void open() {
        dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    /**
     * All prices are written in one transaction with one compiled statement. bindString rejects
     * null, so all eight fields of every price must be set.
     */
    public void insertPrices(ArrayList<BundlePrice> list) {
        db.beginTransaction();
        SQLiteStatement stmt = db.compileStatement("REPLACE INTO bundlesprices(duration, balance, bundleid, disconnect_time, plan_model, old_balance, double_play, one_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?);");
        for (int i = 0; i < list.size(); i++) {
            BundlePrice price = list.get(i);
            stmt.bindString(1, price.duration);
            stmt.bindString(2, price.balance);
            stmt.bindString(3, price.bundleId);
            stmt.bindString(4, price.disconnectTime);
            stmt.bindString(5, price.planModel);
            stmt.bindString(6, price.oldBalance);
            stmt.bindString(7, price.doublePlay);
            stmt.bindString(8, price.oneTime);
            stmt.executeInsert();
            // Resets the eight slots so the next price starts with no leftover values.
            stmt.clearBindings();
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closes the helper and with it the database, so open() must be called again before this
        // DAO is used further.
        dbHelper.close();
    }

    /**
     * No filter and no ORDER BY: returns every plan model of every bundle, in whatever order
     * SQLite yields them.
     */
    public ArrayList<BundlePrice> getAllPrices() {
        ArrayList<BundlePrice> prices = new ArrayList<BundlePrice>();
        Cursor cursor = db.rawQuery("SELECT * FROM bundlesprices", null);
        while (cursor.moveToNext()) {
            BundlePrice price = new BundlePrice();
            price.balance = cursor.getString(cursor.getColumnIndex("balance"));
            price.duration = cursor.getString(cursor.getColumnIndex("duration"));
            price.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            price.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            price.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            price.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            price.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            price.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            prices.add(price);
        }
        cursor.close();
        return prices;
    }

    public ArrayList<BundlePrice> getPricesForBundle(String bundleId) {
        ArrayList<BundlePrice> prices = new ArrayList<BundlePrice>();
        // Only plan_model '0' rows. The '1' rows for the same bundle come from getAltPlanPrices,
        // so the two lists split a bundle's prices without overlap.
        Cursor cursor = db.rawQuery("SELECT * FROM bundlesprices WHERE bundleid=? and plan_model='0'", new String[]{bundleId});
        while (cursor.moveToNext()) {
            BundlePrice price = new BundlePrice();
            price.balance = cursor.getString(cursor.getColumnIndex("balance"));
            price.duration = cursor.getString(cursor.getColumnIndex("duration"));
            price.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            price.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            price.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            price.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            price.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            price.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            prices.add(price);
        }
        cursor.close();
        return prices;
    }

    public ArrayList<BundlePrice> getAltPlanPrices(String bundleId) {
        ArrayList<BundlePrice> altPlanPrices = new ArrayList<BundlePrice>();
        // Same mapping as getPricesForBundle, restricted to plan_model '1'.
        Cursor cursor = db.rawQuery("SELECT * FROM bundlesprices WHERE bundleid=? and plan_model='1'", new String[]{bundleId});
        while (cursor.moveToNext()) {
            BundlePrice price = new BundlePrice();
            price.balance = cursor.getString(cursor.getColumnIndex("balance"));
            price.duration = cursor.getString(cursor.getColumnIndex("duration"));
            price.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            price.bundleId = cursor.getString(cursor.getColumnIndex("bundleid"));
            price.planModel = cursor.getString(cursor.getColumnIndex("plan_model"));
            price.oldBalance = cursor.getString(cursor.getColumnIndex("old_balance"));
            price.doublePlay = cursor.getString(cursor.getColumnIndex("double_play"));
            price.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            altPlanPrices.add(price);
        }
        cursor.close();
        return altPlanPrices;
    }

    public void deleteAll() {
        String sql = "DELETE FROM bundlesprices";
        db.execSQL(sql);
    }

    /**
     * Removes every price row of one bundle, whatever its plan_model.
     */
    public void deleteByBundleId(String bundle_id) {
        String sql = "DELETE FROM bundlesprices WHERE bundleid=?";
        db.execSQL(sql, new String[]{bundle_id});
    }

    /**
     * Single-row form of insertPrices. It runs without a transaction and leaves the database open,
     * and its values follow the statement's column order.
     */
    public void insertPrice(BundlePrice price) {
        String sql = "REPLACE INTO bundlesprices(duration, balance, bundleid, disconnect_time, plan_model, old_balance, double_play, one_time) VALUES (?, ?, ?, ?, ?, ?, ?, ?);";
        db.execSQL(sql, new String[]{price.duration, price.balance, price.bundleId, price.disconnectTime, price.planModel, price.oldBalance, price.doublePlay, price.oneTime});
    }
}
