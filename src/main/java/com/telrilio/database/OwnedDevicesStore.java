/*
 * Reads and writes device records in the owneddevices table and maps six string columns onto
 * DeviceInfo fields. open() must run before any other method, because they all use the database
 * handle it sets. A device can be fetched by device_id, or all devices can be listed. Writes
 * replace one row, delete one device by id, or empty the table.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import java.util.ArrayList;

import model.DeviceInfo;

public class OwnedDevicesStore {
	/**
	 * Null until open() assigns it. close() also dereferences it, so close() is only valid after
	 * open().
	 */
	SQLiteDatabase database;
	DatabaseHelper openHelper;
	Context context;

	public OwnedDevicesStore(Context context) {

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
	 * Builds one DeviceInfo per row. The list is empty when no devices are stored.
	 */
	public ArrayList<DeviceInfo> getOwnedDevices() {

		ArrayList<DeviceInfo> devices = new ArrayList<DeviceInfo>();

		String ownedDevicesQuery = "select * from owneddevices";

		Cursor cursor = database.rawQuery(ownedDevicesQuery, null);

		while (cursor.moveToNext()) {

			DeviceInfo deviceInfo = new DeviceInfo();

			deviceInfo.deviceId = cursor
					.getString(cursor
							.getColumnIndex("device_id"));
			deviceInfo.deviceType = cursor
					.getString(cursor
							.getColumnIndex("device_type"));

			deviceInfo.deviceOs = cursor
					.getString(cursor
							.getColumnIndex("device_os"));

			deviceInfo.deviceOsVersion = cursor
					.getString(cursor
							.getColumnIndex("device_osversion"));

			deviceInfo.deviceAppVersion = cursor
					.getString(cursor
							.getColumnIndex("device_appversion"));

			deviceInfo.activeDevice = cursor
					.getString(cursor
							.getColumnIndex("active_device"));

			devices.add(deviceInfo);

		}

		cursor.close();

		return devices;

	}

	/**
	 * Never returns null. When no row has the given device_id, the new DeviceInfo comes back with
	 * its fields left at their defaults, so a null check cannot detect a miss. When several rows
	 * match, only the first is read.
	 */
	public DeviceInfo getOwnedDevice(String deviceId) {

		DeviceInfo deviceInfo = new DeviceInfo();

		String ownedDevicesQuery = "select * from owneddevices where device_id=?";

		Cursor cursor = database.rawQuery(ownedDevicesQuery,
				new String[] { deviceId });

		if (cursor.moveToNext()) {

			// Logs the id only when a matching row was found.
			Log.v("inside if", deviceId);

			deviceInfo.deviceId = cursor
					.getString(cursor
							.getColumnIndex("device_id"));
			deviceInfo.deviceType = cursor
					.getString(cursor
							.getColumnIndex("device_type"));

			deviceInfo.deviceOs = cursor
					.getString(cursor
							.getColumnIndex("device_os"));

			deviceInfo.deviceOsVersion = cursor
					.getString(cursor
							.getColumnIndex("device_osversion"));

			deviceInfo.deviceAppVersion = cursor
					.getString(cursor
							.getColumnIndex("device_appversion"));

			deviceInfo.activeDevice = cursor
					.getString(cursor
							.getColumnIndex("active_device"));

		}

		cursor.close();

		return deviceInfo;

	}

	/**
	 * Removes every row with that device_id. An unknown id deletes nothing and raises no error.
	 */
	public void deleteOwnedDevice(String deviceId) {

		String deleteOwnedDeviceQuery = "DELETE FROM owneddevices where device_id=?";

		database.execSQL(deleteOwnedDeviceQuery, new String[] { deviceId });

	}

	public void clearOwnedDevices() {

		String deleteOwnedDevicesQuery = "DELETE FROM owneddevices";

		database.execSQL(deleteOwnedDevicesQuery);

	}

	/**
	 * Null fields bind as SQL NULL through execSQL. If the table has a unique key, REPLACE
	 * overwrites the conflicting row.
	 */
	public void replaceOwnedDevice(DeviceInfo deviceInfo) {

		String replaceQuery = "REPLACE INTO owneddevices(device_id, device_type, device_os, device_osversion, device_appversion, active_device) VALUES"
				+ "(?, ?, ?, ?, ?, ?);";

		database.execSQL(replaceQuery, new String[] { deviceInfo.deviceId,
				deviceInfo.deviceType, deviceInfo.deviceOs, deviceInfo.deviceOsVersion,
				deviceInfo.deviceAppVersion, deviceInfo.activeDevice });

	}

}
