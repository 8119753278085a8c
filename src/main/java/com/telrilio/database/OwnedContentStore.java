/*
 * Mirrors the ownedcontent table as OwnedContent objects whose twelve fields are all strings.
 * Reads return either every row or only the rows whose object_name holds the text 'null'. Writes
 * either change the renew flag for one orderid, insert or replace a single row, or empty the
 * table. Each method uses the database handle set by open(), so open() must come before them and
 * close() after.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import java.util.ArrayList;

import model.OwnedContent;

public class OwnedContentStore {
	/**
	 * Set only by open(). All query and write methods dereference it.
	 */
	SQLiteDatabase database;
	DatabaseHelper openHelper;
	Context context;

	public OwnedContentStore(Context context) {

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
	 * Creates one OwnedContent per row and copies the twelve columns by name. The list is empty
	 * when the table is. The rows come back in the order SQLite scans them, because the query has
	 * no ORDER BY.
	 */
	public ArrayList<OwnedContent> getOwnedContents() {

		ArrayList<OwnedContent> ownedContents = new ArrayList<OwnedContent>();

		String ownedContentQuery = "select * from ownedcontent";

		Cursor cursor = database.rawQuery(ownedContentQuery, null);

		while (cursor.moveToNext()) {

			OwnedContent ownedContent = new OwnedContent();

			ownedContent.bundleId = cursor
					.getString(cursor
							.getColumnIndex("bundle_id"));
			ownedContent.serviceId = cursor
					.getString(cursor
							.getColumnIndex("service_id"));

			ownedContent.packageId = cursor
					.getString(cursor
							.getColumnIndex("package_id"));

			ownedContent.objectName = cursor
					.getString(cursor
							.getColumnIndex("object_name"));

			ownedContent.expires = cursor
					.getString(cursor
							.getColumnIndex("expires"));
			ownedContent.type = cursor
					.getString(cursor
							.getColumnIndex("type"));
			ownedContent.serviceType = cursor
					.getString(cursor
							.getColumnIndex("service_type"));
			ownedContent.isRenew = cursor
					.getString(cursor
							.getColumnIndex("is_renew"));
			ownedContent.orderId = cursor
					.getString(cursor
							.getColumnIndex("orderid"));

			ownedContent.disconnectTime = cursor.getString(cursor
					.getColumnIndex("disconnect_time"));

			ownedContent.isDisconnect = cursor.getString(cursor
					.getColumnIndex("is_disconnect"));

			ownedContent.oneTime = cursor.getString(cursor
					.getColumnIndex("one_time"));

			ownedContents.add(ownedContent);

		}

		cursor.close();

		return ownedContents;

	}

	/**
	 * Uses the same column mapping as getOwnedContents, but only for rows whose object_name is the
	 * stored string 'null'.
	 */
	public ArrayList<OwnedContent> getUnnamedOwnedContents() {

		ArrayList<OwnedContent> ownedContents = new ArrayList<OwnedContent>();

		// Compares against the four-character text 'null', not SQL NULL. A row whose object_name
		// is actually NULL does not match.
		String unnamedOwnedContentsQuery = "select * from ownedcontent where ownedcontent.object_name = 'null'";

		Cursor cursor = database.rawQuery(unnamedOwnedContentsQuery, null);

		while (cursor.moveToNext()) {

			OwnedContent ownedContent = new OwnedContent();

			ownedContent.bundleId = cursor
					.getString(cursor
							.getColumnIndex("bundle_id"));
			ownedContent.serviceId = cursor
					.getString(cursor
							.getColumnIndex("service_id"));

			ownedContent.packageId = cursor
					.getString(cursor
							.getColumnIndex("package_id"));

			ownedContent.objectName = cursor
					.getString(cursor
							.getColumnIndex("object_name"));

			ownedContent.expires = cursor
					.getString(cursor
							.getColumnIndex("expires"));
			ownedContent.type = cursor
					.getString(cursor
							.getColumnIndex("type"));
			ownedContent.serviceType = cursor
					.getString(cursor
							.getColumnIndex("service_type"));
			ownedContent.isRenew = cursor
					.getString(cursor
							.getColumnIndex("is_renew"));
			ownedContent.orderId = cursor
					.getString(cursor
							.getColumnIndex("orderid"));

			ownedContent.disconnectTime = cursor.getString(cursor
					.getColumnIndex("disconnect_time"));

			ownedContent.isDisconnect = cursor.getString(cursor
					.getColumnIndex("is_disconnect"));

			ownedContent.oneTime = cursor.getString(cursor
					.getColumnIndex("one_time"));

			ownedContents.add(ownedContent);

		}

		cursor.close();

		return ownedContents;

	}

	/**
	 * Sets is_renew on every row that shares ownedContent.orderId. If no row has that orderid, the
	 * statement changes nothing and raises no error.
	 */
	public void updateRenewStatus(OwnedContent ownedContent) {

		String updateQuery = "Update ownedcontent set is_renew = ? WHERE orderid =?";

		database.execSQL(updateQuery, new String[] { ownedContent.isRenew,
				ownedContent.orderId });

		// Logs the statement with its placeholders. The bound values are not logged.
		Log.v("updateOwnedContent", "sql: " + updateQuery);

	}

	/**
	 * Deletes every row at once. It is not wrapped in a transaction with any other write.
	 */
	public void clearOwnedContents() {

		String deleteOwnedContentsQuery = "DELETE FROM ownedcontent";

		database.execSQL(deleteOwnedContentsQuery);

	}

	/**
	 * Writes one row without a compiled statement. execSQL with an argument array binds a null
	 * field as SQL NULL instead of throwing. REPLACE removes any existing row that conflicts on a
	 * unique key and then inserts. So when the schema defines such a key, this call acts as an
	 * upsert.
	 */
	public void replaceOwnedContent(OwnedContent ownedContent) {

		String replaceQuery = "REPLACE INTO ownedcontent(bundle_id, service_id, package_id, object_name, expires, type, service_type,  is_renew, orderid, disconnect_time, is_disconnect, one_time) VALUES"
				+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);";

		database.execSQL(replaceQuery, new String[] { ownedContent.bundleId,
				ownedContent.serviceId, ownedContent.packageId, ownedContent.objectName,
				ownedContent.expires, ownedContent.type, ownedContent.serviceType,
				ownedContent.isRenew, ownedContent.orderId, ownedContent.disconnectTime,
				ownedContent.isDisconnect, ownedContent.oneTime });

	}

}
