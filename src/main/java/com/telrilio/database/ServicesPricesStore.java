/*
 * Holds price options for each service in the servicesprices table, mapping seven string columns
 * to a ServiceItem. Reads return all rows, or the rows of one serviceid filtered by plan_model '0'
 * or '1'. Writes replace a single row, or a batch inside a transaction. Deletes target one
 * service, all rows, or the services chosen through a subquery on the services table by type.
 * open() must come first, because every method uses the database handle it sets.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;

import java.util.ArrayList;

import model.ServiceItem;

public class ServicesPricesStore {
	SQLiteDatabase database;
	DatabaseHelper openHelper;
	Context context;

	public ServicesPricesStore(Context context) {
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
	 * Binds seven values per item through one compiled statement, all in a single transaction.
	 * bindString throws IllegalArgumentException on any null field. Because
	 * setTransactionSuccessful has not run at that point, endTransaction discards every row of the
	 * batch. For example, if the third of five items has a null balance, none of the five is kept.
	 */
	public void replaceServicePrices(ArrayList<ServiceItem> servicesPrices) {

		database.beginTransaction();

		try {

		String replaceQuery = "REPLACE INTO servicesprices(duration, balance, serviceid, disconnect_time, plan_model, old_balance, one_time) VALUES"
				+ " (?, ?, ?, ?, ?, ?, ?);";

		SQLiteStatement statement = database.compileStatement(replaceQuery);

		for (int i = 0; i < servicesPrices.size(); i++) {

			ServiceItem serviceItem = servicesPrices.get(i);

			statement.bindString(1, serviceItem.duration);
			statement.bindString(2, serviceItem.balance);
			statement.bindString(3, serviceItem.serviceId);
			statement.bindString(4, serviceItem.disconnectTime);
			statement.bindString(5, serviceItem.planModel);
			statement.bindString(6, serviceItem.oldBalance);
			statement.bindString(7, serviceItem.oneTime);

			statement.executeInsert();

			// Resets the parameters before the next item is bound.
			statement.clearBindings();
		}

		database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

		// Closes the shared database handle. Call open() again before any further method on this
		// store.
		openHelper.close();

	}

	// get all prices from the table
	public ArrayList<ServiceItem> getAllServicePrices() {

		ArrayList<ServiceItem> servicePriceList = new ArrayList<ServiceItem>();

		// Has no WHERE or ORDER BY clause, so the rows arrive in the order SQLite scans them.
		String selectServicePricesQuery = "SELECT * FROM servicesprices";

		Cursor cursor = database.rawQuery(selectServicePricesQuery, null);

		while (cursor.moveToNext()) {

			ServiceItem serviceItem = new ServiceItem();

			serviceItem.balance = cursor.getString(cursor
					.getColumnIndex("balance"));

			serviceItem.duration = cursor.getString(cursor
					.getColumnIndex("duration"));

			serviceItem.serviceId = cursor.getString(cursor
					.getColumnIndex("serviceid"));

			serviceItem.disconnectTime = cursor.getString(cursor
					.getColumnIndex("disconnect_time"));

			// model
			serviceItem.planModel = cursor.getString(cursor
					.getColumnIndex("plan_model"));

			serviceItem.oldBalance = cursor.getString(cursor
					.getColumnIndex("old_balance"));

			// onetime
			serviceItem.oneTime = cursor.getString(cursor
					.getColumnIndex("one_time"));

			servicePriceList.add(serviceItem);

		}

		cursor.close();

		return servicePriceList;

	}

	/**
	 * Returns the rows for one serviceid whose plan_model is the text '0'. Rows with any other
	 * plan_model are left out, and an unknown serviceid gives an empty list.
	 */
	public ArrayList<ServiceItem> getBasicServicePrices(String serviceId) {

		ArrayList<ServiceItem> servicePriceList = new ArrayList<ServiceItem>();

		String selectServicePricesQuery = "SELECT * FROM servicesprices WHERE serviceid=? and plan_model='0'";

		Cursor cursor = database.rawQuery(selectServicePricesQuery,
				new String[] { serviceId });

		while (cursor.moveToNext()) {

			ServiceItem serviceItem = new ServiceItem();

			serviceItem.balance = cursor.getString(cursor
					.getColumnIndex("balance"));

			serviceItem.duration = cursor.getString(cursor
					.getColumnIndex("duration"));

			serviceItem.serviceId = cursor.getString(cursor
					.getColumnIndex("serviceid"));

			serviceItem.disconnectTime = cursor.getString(cursor
					.getColumnIndex("disconnect_time"));

			// model
			serviceItem.planModel = cursor.getString(cursor
					.getColumnIndex("plan_model"));

			serviceItem.oldBalance = cursor.getString(cursor
					.getColumnIndex("old_balance"));

			// onetime
			serviceItem.oneTime = cursor.getString(cursor
					.getColumnIndex("one_time"));

			servicePriceList.add(serviceItem);

		}

		cursor.close();

		return servicePriceList;

	}

	/**
	 * Identical to getBasicServicePrices except that it matches plan_model '1'. A row whose
	 * plan_model is neither '0' nor '1' is returned by neither method.
	 */
	public ArrayList<ServiceItem> getPremiumServicePrices(String serviceId) {

		ArrayList<ServiceItem> servicePriceList = new ArrayList<ServiceItem>();

		String selectServicePricesQuery = "SELECT * FROM servicesprices WHERE serviceid=? and plan_model='1'";

		Cursor cursor = database.rawQuery(selectServicePricesQuery,
				new String[] { serviceId });

		while (cursor.moveToNext()) {

			ServiceItem serviceItem = new ServiceItem();

			serviceItem.balance = cursor.getString(cursor
					.getColumnIndex("balance"));

			serviceItem.duration = cursor.getString(cursor
					.getColumnIndex("duration"));

			serviceItem.serviceId = cursor.getString(cursor
					.getColumnIndex("serviceid"));

			serviceItem.disconnectTime = cursor.getString(cursor
					.getColumnIndex("disconnect_time"));

			// model
			serviceItem.planModel = cursor.getString(cursor
					.getColumnIndex("plan_model"));

			serviceItem.oldBalance = cursor.getString(cursor
					.getColumnIndex("old_balance"));

			// onetime
			serviceItem.oneTime = cursor.getString(cursor
					.getColumnIndex("one_time"));

			servicePriceList.add(serviceItem);

		}

		cursor.close();

		return servicePriceList;

	}

	public void deleteLiveServicePrices() {

		// Removes prices for every service whose row in the services table has type 'live'. Price
		// rows whose serviceid has no services row are kept.
		String deleteLiveServicePricesQuery = "DELETE FROM servicesprices WHERE serviceid IN (SELECT id FROM services WHERE type='live')";

		database.execSQL(deleteLiveServicePricesQuery);

	}

	public void clearServicePrices() {

		String deleteLiveServicePricesQuery = "DELETE FROM servicesprices";

		database.execSQL(deleteLiveServicePricesQuery);

	}

	/**
	 * Removes every price row of one service, whatever its plan_model.
	 */
	public void deleteServicePricesByService(String serviceId) {

		String deleteServicePricesQuery = "DELETE FROM servicesprices WHERE serviceid=?";

		database.execSQL(deleteServicePricesQuery, new String[] { serviceId });

	}

	/**
	 * isMovie is bound as a string and compared with services.is_movie. Only services that have
	 * type 'vod' and a matching is_movie lose their prices.
	 */
	public void deleteVodServicePrices(String isMovie) {

		String deleteVodServicePricesQuery = "DELETE FROM servicesprices WHERE serviceid IN (SELECT id FROM services WHERE type='vod' AND is_movie=?)";

		database.execSQL(deleteVodServicePricesQuery, new String[] { isMovie });

	}

	/**
	 * Single-row counterpart of replaceServicePrices. Here execSQL binds null fields as SQL NULL
	 * instead of throwing. It runs outside any explicit transaction and does not close the helper,
	 * so the store stays open afterwards.
	 */
	public void replaceServicePrice(ServiceItem serviceItem) {

		String replaceQuery = "REPLACE INTO servicesprices(duration, balance, serviceid, disconnect_time, plan_model, old_balance, one_time) VALUES"
				+ " (?, ?, ?, ?, ?, ?, ?);";

		database.execSQL(replaceQuery, new String[] { serviceItem.duration,
				serviceItem.balance, serviceItem.serviceId, serviceItem.disconnectTime,
				serviceItem.planModel, serviceItem.oldBalance, serviceItem.oneTime });

	}

}
