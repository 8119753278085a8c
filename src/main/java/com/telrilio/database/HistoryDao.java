/*
 * Keeps purchase history rows in the history table, keyed by orderid, through a database field
 * that open() sets and close() releases; every other method requires open() to have run. save
 * writes all eleven columns at once, and the two readers copy the same eleven columns back into
 * HistoryItem objects. A new column therefore has to be added to the insert and to both readers.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.telrilio.classes.AppConfig;
import model.HistoryItem;

import java.util.ArrayList;

public class HistoryDao {

	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public HistoryDao(Context context) {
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
	
	public void save(HistoryItem item){
		String sql = "REPLACE INTO history(orderid, username, bundle_id, service_id, package_id, object_name, balance, is_paid, duration, created, paid_on) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";
		// orderid is the primary key, so saving an item with an existing orderId replaces that row
		// entirely. Fields left null in the item become NULL rather than keeping their earlier
		// values.
		database.execSQL(sql, new String[]{item.orderId, item.username, item.bundleId, item.serviceId, item.packageId, item.objectName, item.balance, item.isPaid, item.duration, item.created, item.paidOn});
	}
	
	public ArrayList<HistoryItem> getAll(){
		ArrayList<HistoryItem> result = new ArrayList<>();
		// The query has no ORDER BY, so rows come back in whatever order SQLite returns them.
		String sql = "select * from history";
		Cursor cursor = database.rawQuery(sql, null);
		while(cursor.moveToNext()){
			HistoryItem item = new HistoryItem();
			item.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			item.username = cursor.getString(cursor.getColumnIndex("username"));
			item.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			item.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
			item.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			item.balance = cursor.getString(cursor.getColumnIndex("balance"));
			item.isPaid = cursor.getString(cursor.getColumnIndex("is_paid"));
			item.duration = cursor.getString(cursor.getColumnIndex("duration"));
			item.created = cursor.getString(cursor.getColumnIndex("created"));
			item.paidOn = cursor.getString(cursor.getColumnIndex("paid_on"));
			result.add(item);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns null when no row matches, and the key allows at most one match. A null id throws,
	 * because rawQuery binds each argument as a string.
	 */
	public HistoryItem findByOrderId(String id){
		HistoryItem result = null;
		Cursor cursor = database.rawQuery("select * from history where orderid=?", new String[]{id});
		if(cursor.moveToNext()){
			result = new HistoryItem();
			result.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			result.username = cursor.getString(cursor.getColumnIndex("username"));
			result.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			result.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			result.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
			result.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			result.balance = cursor.getString(cursor.getColumnIndex("balance"));
			result.isPaid = cursor.getString(cursor.getColumnIndex("is_paid"));
			result.duration = cursor.getString(cursor.getColumnIndex("duration"));
			result.created = cursor.getString(cursor.getColumnIndex("created"));
			result.paidOn = cursor.getString(cursor.getColumnIndex("paid_on"));
		}
		cursor.close();
		return result;
	}
	
	public void deleteAll(){
		// Clears the table in one statement with no per-user filter, so rows for every username
		// are removed.
		database.execSQL("delete from history;");
	}
}
