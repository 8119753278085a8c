/*
 * Caches channels in the playlist table and maps four columns onto Channel fields. A channel can
 * be written singly or in a transactional batch. All channels can be read sorted by service_name,
 * one can be looked up by service_id, and the table can be cleared. Every method relies on the
 * database handle set by open().
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;

import java.util.ArrayList;

import model.Channel;

public class PlaylistStore {

	SQLiteDatabase database;
	DatabaseHelper openHelper;
	Context context;

	public PlaylistStore(Context context) {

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
	 * Compiles a new statement on every call. bindString throws IllegalArgumentException if
	 * serviceId, serviceName, url or logo is null.
	 */
	public void replacePlaylistItem(Channel channel) {
		String replaceQuery = "REPLACE INTO playlist(service_id ,service_name, url, logo) VALUES (?, ?, ?, ?);";

		SQLiteStatement statement = database.compileStatement(replaceQuery);

		statement.bindString(1, channel.serviceId);
		statement.bindString(2, channel.serviceName);
		statement.bindString(3, channel.url);
		statement.bindString(4, channel.logo);

		statement.execute();

	}

	/**
	 * Writes all channels in one transaction and reuses one compiled statement per row, clearing
	 * its bindings between rows. If any channel fails before setTransactionSuccessful,
	 * endTransaction rolls back all of them.
	 */
	public void replacePlaylistItems(ArrayList<Channel> channels) {

		database.beginTransaction();
		try {

		String replaceQuery = "REPLACE INTO playlist(service_id ,service_name, url, logo) VALUES (?, ?, ?, ?);";

		SQLiteStatement statement = database.compileStatement(replaceQuery);

		for (int i = 0; i < channels.size(); i++) {

			Channel channel = channels.get(i);

			statement.bindString(1, channel.serviceId);
			statement.bindString(2, channel.serviceName);
			statement.bindString(3, channel.url);
			statement.bindString(4, channel.logo);

			statement.executeInsert();

			statement.clearBindings();

		}

		database.setTransactionSuccessful();
		} finally {
		database.endTransaction();
		}

		// Closes the shared database handle, so open() is required before the next call on this
		// store.
		openHelper.close();

	}
	
	public ArrayList<Channel> getPlaylistItems() {

		ArrayList<Channel> playlistitems = new ArrayList<Channel>();

		// Returns channels in ascending service_name order. An empty table gives an empty list.
		String selectAllPlaylist = "SELECT * FROM playlist ORDER BY service_name ASC";

		Cursor cursor = database.rawQuery(selectAllPlaylist, null);

		while (cursor.moveToNext()) {

			Channel channel = new Channel();

			channel.serviceId = cursor.getString(cursor
					.getColumnIndex("service_id"));
			channel.serviceName = cursor.getString(cursor
					.getColumnIndex("service_name"));
			channel.url = cursor.getString(cursor
					.getColumnIndex("url"));
			channel.logo = cursor.getString(cursor
					.getColumnIndex("logo"));

			playlistitems.add(channel);
		}

		cursor.close();

		return playlistitems;

	}

	/**
	 * Returns null when no row has that service_id. Otherwise only the first matching row is
	 * mapped.
	 */
	public Channel getPlaylistItem(String serviceId) {

		Channel channelItem = null;

		String selectAllPlaylist = "select * from playlist where service_id=?";

		Cursor cursor = database.rawQuery(selectAllPlaylist,
				new String[] { serviceId });

		if (cursor.moveToNext()) {

			channelItem = new Channel();

			channelItem.serviceId = cursor.getString(cursor
					.getColumnIndex("service_id"));
			channelItem.serviceName = cursor.getString(cursor
					.getColumnIndex("service_name"));
			channelItem.url = cursor.getString(cursor
					.getColumnIndex("url"));
			channelItem.logo = cursor.getString(cursor
					.getColumnIndex("logo"));

		}

		cursor.close();

		return channelItem;

	}

	public void clearPlaylist() {

		String deletePlaylistQuery = "DELETE FROM playlist";

		database.execSQL(deletePlaylistQuery);

	}

}
