/*
 * Keeps the rows of the menu table in the app's SQLite database and reads them back as MenuItem2
 * objects. open() creates a DatabaseHelper and a writable database handle, and every other method
 * uses that handle, so open() must run first and close() releases both. Items are written one at a
 * time with a plain INSERT or as a batch with REPLACE. Reads return a fixed subset of ids, and
 * clearMenu deletes every row.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import java.util.ArrayList;

import model.MenuItem2;

public class MenuStore {
	/**
	 * Stays null until open() runs. Any query or write called before open() therefore throws
	 * NullPointerException.
	 */
	SQLiteDatabase database;
	DatabaseHelper openHelper;
	Context context;

	public MenuStore(Context context) {

		this.context = context;

	}

	public void close() {

		database.close();

		openHelper.close();

	}

	public void open() {

		openHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null,
				AppConfig.DB_VERSION);

		database = openHelper.getWritableDatabase();

	}

	/**
	 * Compiles a new statement on every call. If the table has a unique key and the row collides
	 * with an existing one, the plain INSERT fails and nothing is overwritten.
	 */
	public void insertMenuItem(MenuItem2 menuItem) {

		String insertQuery = "INSERT INTO menu(id, name, logo, function, ordernb, mobile_logo, mobile_color) VALUES (?, ?, ?, ?, ?, ?, ?);";

		SQLiteStatement statement = database.compileStatement(insertQuery);

		// bindString throws IllegalArgumentException on null, so all seven fields of menuItem must
		// be set before this call.
		statement.bindString(1, menuItem.id);

		statement.bindString(2, menuItem.name);

		statement.bindString(3, menuItem.logo);

		statement.bindString(4, menuItem.function);

		statement.bindString(5, menuItem.orderNb);

		statement.bindString(6, menuItem.mobileLogo);

		statement.bindString(7, menuItem.mobileColor);

		statement.execute();
	}

	/**
	 * Writes all items in one transaction and reuses a single compiled statement for every row.
	 * REPLACE first deletes any existing row that conflicts with the new one on a unique key. If a
	 * bind or insert throws, setTransactionSuccessful is never reached and endTransaction rolls
	 * back the whole batch. For example, with three items and a null name on the second, none of
	 * the three is kept.
	 */
	public void replaceMenuItems(ArrayList<MenuItem2> menuItems) {

		database.beginTransaction();
		try {

		String replaceQuery = "REPLACE INTO menu(id, name, logo, function, ordernb, mobile_logo, mobile_color) VALUES (?, ?, ?, ?, ?, ?, ?);";

		SQLiteStatement statement = database.compileStatement(replaceQuery);

		for (int i = 0; i < menuItems.size(); i++) {

			MenuItem2 item = menuItems.get(i);

			statement.bindString(1, item.id);
			statement.bindString(2, item.name);
			statement.bindString(3, item.logo);
			statement.bindString(4, item.function);
			statement.bindString(5, item.orderNb);
			statement.bindString(6, item.mobileLogo);
			statement.bindString(7, item.mobileColor);

			statement.executeInsert();

			// Resets all seven parameters, so each pass of the loop starts from an unbound
			// statement.
			statement.clearBindings();
		}

		database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

		// Closing the helper also closes the database handle that the other methods share. open()
		// must be called again before this store is used further.
		openHelper.close();

	}

	public ArrayList<MenuItem2> getMenuItems() {

		ArrayList<MenuItem2> menuitems = new ArrayList<MenuItem2>();

		// Returns only rows whose id is one of the six listed values, in ascending ordernb. An
		// empty table, or one without those ids, gives an empty list.
		String selectAllMenu = "SELECT * FROM menu where id in (2 , 8, 9, 5, 1, 13) order by ordernb asc";

		Cursor cursor = database.rawQuery(selectAllMenu, null);

		while (cursor.moveToNext()) {

			cursor.getString(cursor.getColumnIndex("id"));

			MenuItem2 menuItem = new MenuItem2();

			menuItem.id = cursor
					.getString(cursor
							.getColumnIndex("id"));
			menuItem.name = cursor.getString(cursor
					.getColumnIndex("name"));
			menuItem.logo = cursor.getString(cursor
					.getColumnIndex("logo"));
			menuItem.function = cursor.getString(cursor
					.getColumnIndex("function"));

			menuItem.orderNb = cursor.getString(cursor
					.getColumnIndex("ordernb"));

			menuItem.mobileLogo = cursor.getString(cursor
					.getColumnIndex("mobile_logo"));

			menuItem.mobileColor = cursor.getString(cursor
					.getColumnIndex("mobile_color"));

			// Logs each mapped row on the verbose level.
			Log.v("DbMenu for", menuItem.name + " " + menuItem.orderNb + " "
					+ menuItem.mobileLogo + " " + menuItem.mobileColor + " ");
			menuitems.add(menuItem);
		}

		cursor.close();

		return menuitems;

	}

	/**
	 * Deletes every row of the menu table with no filter.
	 */
	public void clearMenu() {

		String deleteMenuQuery = "DELETE FROM menu";

		database.execSQL(deleteMenuQuery);

	}

}
