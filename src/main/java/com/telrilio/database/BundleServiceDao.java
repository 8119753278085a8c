/*
 * Reads and writes the bundlesservices table, whose rows link a bundle_id to a service_id. open()
 * must run before any other method, because it creates the DatabaseHelper and the writable
 * database that every query uses; close() shuts both. Writes use REPLACE, so storing a pair that
 * already exists overwrites it instead of failing. Lookups copy each cursor row into a new
 * BundleEntry and close the cursor before returning.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;
import model.BundleEntry;

import java.util.ArrayList;

public class BundleServiceDao {
	
	/**
	 * Set once by the constructor; open() uses it to build a new helper on each call.
	 */
	Context context;
	DatabaseHelper dbHelper;
	/**
	 * Null until open() runs, and each query method reads it without a check.
	 */
	SQLiteDatabase database;

	public BundleServiceDao(Context context) {
		this.context = context;
	}

	public void close(){
		database.close();
		dbHelper.close();
	}
	public void open(){
		dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
		database = dbHelper.getWritableDatabase();
	}
	
	// Inserts all entries in one transaction, then closes the helper
	public void saveAll(ArrayList<BundleEntry> entries){
		// An exception thrown by any insert skips setTransactionSuccessful, so the transaction is
		// rolled back when endTransaction runs.
		database.beginTransaction();
		try {
		String insertSQL = "REPLACE INTO bundlesservices(bundle_id, service_id) VALUES(?, ?);";
		SQLiteStatement statement = database.compileStatement(insertSQL);
		for (int i = 0; i < entries.size(); i++) {
			BundleEntry entry = entries.get(i);
			statement.bindString(1, entry.bundleId);
			statement.bindString(2, entry.serviceId);
			statement.executeInsert();
			statement.clearBindings();
		}
		database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		// Closing the helper also closes the database it handed out, so open() must run again
		// before this object is used further.
		dbHelper.close();
	}
	
	public void save(BundleEntry entry){
		// The table's composite primary key is (bundle_id, service_id), so saving the pair A,X
		// twice leaves one row A,X.
		String _sql = "REPLACE INTO bundlesservices(bundle_id, service_id) VALUES(?, ?);";
		database.execSQL(_sql, new String[]{entry.bundleId, entry.serviceId});
	}
	
	public ArrayList<BundleEntry> getAll(){
		ArrayList<BundleEntry> result = new ArrayList<BundleEntry>();
		Cursor cursor = database.rawQuery("select * from bundlesservices", null);
		while(cursor.moveToNext()){
			BundleEntry item = new BundleEntry();
			item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			result.add(item);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns the matching row, or null when there is none. The key covers both columns, so at
	 * most one row can match.
	 */
	public BundleEntry findByBundleAndServiceId(String bundle_id, String service_id){
		BundleEntry result = null;
		Cursor cursor = database.rawQuery("select * from bundlesservices WHERE bundle_id=? and service_id=?", new String[]{bundle_id, service_id});
		if(cursor.moveToNext()){
			result = new BundleEntry();
			result.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			result.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
		}
		cursor.close();
		return result;
	}
	
	public void deleteByBundleId(String bundle_id){
		database.execSQL("delete from bundlesservices where bundle_id=?", new String[]{bundle_id});
	}
	
	public void deleteByServiceId(String service_id){
		database.execSQL("delete from bundlesservices where service_id=?", new String[]{service_id});
	}
	
	/**
	 * Builds the same list as listByBundleId. An unknown bundle id gives an empty list, and a null
	 * id makes the query throw, since rawQuery binds each argument as a string.
	 */
	public ArrayList<BundleEntry> findByBundleId(String bundleId){
		ArrayList<BundleEntry> result = new ArrayList<BundleEntry>();
		Cursor cursor = database.rawQuery("select * from bundlesservices WHERE bundle_id=?", new String[]{bundleId});
		while(cursor.moveToNext()){
			BundleEntry item = new BundleEntry();
			item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			result.add(item);
		}
		cursor.close();
		return result;
	}
	
	public ArrayList<BundleEntry> listByBundleId(String bundle_id){
		ArrayList<BundleEntry> result = new ArrayList<BundleEntry>();
		Cursor cursor = database.rawQuery("select * from bundlesservices WHERE bundle_id=?", new String[]{bundle_id});
		while(cursor.moveToNext()){
			BundleEntry item = new BundleEntry();
			item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			result.add(item);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Clears every link without a transaction and leaves other tables untouched.
	 */
	public void deleteAll(){
		database.execSQL("delete from bundlesservices;");
	}
	
	
}
