/*
 * Defines the app's SQLite schema as CREATE TABLE statements and plugs them into
 * SQLiteOpenHelper's lifecycle. The framework calls onCreate when the database is first opened
 * with no schema version, and onUpgrade when the stored version is lower than the one passed to
 * the constructor. onUpgrade drops all seventeen tables and runs the same create statements again,
 * so an upgrade discards every stored row. Every column except menu.ordernb is text, so numbers,
 * flags and times are stored and compared as strings.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class DatabaseHelper extends SQLiteOpenHelper {
	
	/**
	 * IF NOT EXISTS means these statements never alter a table that already exists. A column added
	 * here reaches existing installs only through onUpgrade, after the version is raised.
	 */
	String bundlesTableSql = "CREATE TABLE IF NOT EXISTS bundles(id text primary key, name text, description text, logo text, status text, from_search text, is_hotnew text, logo_big text, is_approved text);";
	/**
	 * ordernb is the only integer column, so sorting menu rows by it compares numbers rather than
	 * strings.
	 */
	String menuTableSql = "CREATE TABLE IF NOT EXISTS menu(id text primary key, name text, logo text, function text, ordernb int, mobile_logo text, mobile_color text);";
	/**
	 * id is the primary key, so a REPLACE with an existing id overwrites the whole row.
	 */
	String servicesTableSql = "CREATE TABLE IF NOT EXISTS services(id text primary key, name text, description text, type text, logo text, is_ppm text, is_ppv text, is_free text, status text, price text, link text, is_movie text, is_ownership text, from_search text, is_hotnew text, fav_id text, is_fav text, logo_big text, service_categorie text, is_videos_parent text, service_id_fk text, is_bookmark text);";
	/**
	 * ownedcontent has no key, so duplicate rows are possible. The same holds for bundlesprices,
	 * servicesprices, playlist, captions, owneddevices, categories, vodpackages and
	 * vodpackagestypes.
	 */
	String ownedContentTableSql = "CREATE TABLE IF NOT EXISTS ownedcontent(bundle_id text, service_id text, package_id text, object_name text, expires text, type text, service_type text, is_renew text, orderid text, disconnect_time  text, is_disconnect text, one_time text);";
	String bundlesPricesTableSql = "CREATE TABLE IF NOT EXISTS bundlesprices(duration text, balance text, bundleid text, disconnect_time  text, plan_model text, old_balance text, double_play text, one_time text);";
	String servicesPricesTableSql = "CREATE TABLE IF NOT EXISTS servicesprices(duration text, balance text, serviceid text, disconnect_time text, plan_model text, old_balance text, one_time text);";
	/**
	 * The composite key makes each bundle and service pair unique, which BundleServiceDao relies
	 * on when it saves with REPLACE.
	 */
	String bundlesServicesTableSql = "CREATE TABLE IF NOT EXISTS bundlesservices(bundle_id text, service_id text, primary key(bundle_id, service_id) );";
	/**
	 * orderid is the key, so one order maps to one history row.
	 */
	String historyTableSql = "CREATE TABLE IF NOT EXISTS history(orderid text primary key, username text, bundle_id text, service_id text, package_id text, object_name text, balance text, is_paid text, duration text, created text, paid_on text);";
	String playlistTableSql = "CREATE TABLE IF NOT EXISTS playlist(service_id text, service_name text, url text, logo text);";
	/**
	 * video_id alone is the key, so a video is stored once even though each row also carries a
	 * service_id.
	 */
	String videosTableSql = "CREATE TABLE IF NOT EXISTS videos(video_id text primary key, video_name text, video_title text, video_description text, video_duration text, logo text, video_price text, service_id text, status text, video_trailer text, is_trailer text, from_search text, is_hotnew text,fav_id text, is_fav text, logo_big text, rating text, duration text, old_video_price text, videoid_serviceid text, pk_id text, is_bookmark text, watched_date text, is_movie text);";
	String captionsTableSql = "CREATE TABLE IF NOT EXISTS captions(id text, language text, video_id text);";
	String ownedDevicesTableSql = "CREATE TABLE IF NOT EXISTS owneddevices(device_id text, device_type text, device_os text, device_osversion text, device_appversion text, active_device text);";
	String notificationsTableSql = "CREATE TABLE IF NOT EXISTS notifications( id text primary key, message text, title text, type text, logo text, service_id text, service_type text, object text, time text, is_read text, is_popup text, is_trial text);";
	/**
	 * Neither column is unique, so the same categorie_id can be stored more than once.
	 */
	String categoriesTableSql = "CREATE TABLE IF NOT EXISTS categories(categorie_id text, categorie_name text);";
	String vodPackagesTableSql = "CREATE TABLE IF NOT EXISTS vodpackages(package_id text, package_user_id text, package_label text,  package_price text, package_is_purchased text, package_purchase_date text, package_duration text, orderid_fk text, one_time text);";
	String vodPackagesTypesTableSql = "CREATE TABLE IF NOT EXISTS vodpackagestypes( package_id text, package_user_id text,  package_type text, package_vod_quantity text, package_vod_remaining text);";
	/**
	 * As in bundlesservices, a composite key keeps each package_user_id and video_id pair to one
	 * row.
	 */
	String vodPackagesVideosTableSql = "CREATE TABLE IF NOT EXISTS vodpackagesvideos( package_user_id text, video_id text,  primary key(package_user_id, video_id) );";

	/**
	 * Each DAO passes AppConfig.DB_VERSION as the schema version, so raising that value triggers
	 * onUpgrade.
	 */
	public DatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Runs inside the transaction that SQLiteOpenHelper opens for creation, so if one statement
	 * throws, none of the tables are kept.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// No statement references another table, so the order of these creates does not matter.
		// Each statement is logged at verbose level only after it succeeds.
		db.execSQL(bundlesTableSql);
		Log.v("DBConnect", bundlesTableSql);
		
		db.execSQL(menuTableSql);
		Log.v("DBConnect", menuTableSql);
		
		db.execSQL(servicesTableSql);
		Log.v("DBConnect", servicesTableSql);
		
		db.execSQL(ownedContentTableSql);
		Log.v("DBConnect", ownedContentTableSql);
		
		db.execSQL(bundlesPricesTableSql);
		Log.v("DBConnect", bundlesPricesTableSql);
		
		db.execSQL(servicesPricesTableSql);
		Log.v("DBConnect", servicesPricesTableSql);
		
		db.execSQL(bundlesServicesTableSql);
		Log.v("DBConnect", bundlesServicesTableSql);
		
		db.execSQL(historyTableSql);
		Log.v("DBConnect", historyTableSql);
		
		db.execSQL(playlistTableSql);
		Log.v("DBConnect", playlistTableSql);
		
		db.execSQL(videosTableSql);
		Log.v("DBConnect", videosTableSql);
		
		db.execSQL(ownedDevicesTableSql);
		Log.v("DBConnect", ownedDevicesTableSql);
		
		db.execSQL(captionsTableSql);
		Log.v("DBConnect", captionsTableSql);
		
		db.execSQL(notificationsTableSql);
		Log.v("DBConnect", notificationsTableSql);

		db.execSQL(categoriesTableSql);
		Log.v("DBConnect", categoriesTableSql);

		db.execSQL(vodPackagesTableSql);
		Log.v("DBConnect", vodPackagesTableSql);

		db.execSQL(vodPackagesTypesTableSql);
		Log.v("DBConnect", vodPackagesTypesTableSql);

		db.execSQL(vodPackagesVideosTableSql);
		Log.v("DBConnect", vodPackagesVideosTableSql);
	}

	// Drops every table and recreates the schema
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// All stored rows, including history and owned content, are removed here, and nothing
		// copies them beforehand. A table added to the schema also needs a DROP here; otherwise an
		// upgrade keeps its old layout, because the create below uses IF NOT EXISTS.
		db.execSQL("DROP TABLE IF EXISTS bundles");
		db.execSQL("DROP TABLE IF EXISTS services");
		db.execSQL("DROP TABLE IF EXISTS menu");
		db.execSQL("DROP TABLE IF EXISTS ownedcontent");
		db.execSQL("DROP TABLE IF EXISTS bundlesprices");
		db.execSQL("DROP TABLE IF EXISTS servicesprices");
		db.execSQL("DROP TABLE IF EXISTS bundlesservices");
		db.execSQL("DROP TABLE IF EXISTS history");
		db.execSQL("DROP TABLE IF EXISTS playlist");
		db.execSQL("DROP TABLE IF EXISTS videos");
		db.execSQL("DROP TABLE IF EXISTS captions");
		db.execSQL("DROP TABLE IF EXISTS owneddevices");
		db.execSQL("DROP TABLE IF EXISTS notifications");
		db.execSQL("DROP TABLE IF EXISTS categories");
		db.execSQL("DROP TABLE IF EXISTS vodpackages");
		db.execSQL("DROP TABLE IF EXISTS vodpackagestypes");
		db.execSQL("DROP TABLE IF EXISTS vodpackagesvideos");
		
		// These creates repeat onCreate's list in the same order, so a new table must be added in
		// both places.
		db.execSQL(bundlesTableSql);
		Log.v("DBConnect", bundlesTableSql);
		
		db.execSQL(menuTableSql);
		Log.v("DBConnect", menuTableSql);
		
		db.execSQL(servicesTableSql);
		Log.v("DBConnect", servicesTableSql);
		
		db.execSQL(ownedContentTableSql);
		Log.v("DBConnect", ownedContentTableSql);
		
		db.execSQL(bundlesPricesTableSql);
		Log.v("DBConnect", bundlesPricesTableSql);
		
		db.execSQL(servicesPricesTableSql);
		Log.v("DBConnect", servicesPricesTableSql);
		
		db.execSQL(bundlesServicesTableSql);
		Log.v("DBConnect", bundlesServicesTableSql);
		
		db.execSQL(historyTableSql);
		Log.v("DBConnect", historyTableSql);
		
		db.execSQL(playlistTableSql);
		Log.v("DBConnect", playlistTableSql);
		
		db.execSQL(videosTableSql);
		Log.v("DBConnect", videosTableSql);
		
		db.execSQL(ownedDevicesTableSql);
		Log.v("DBConnect", ownedDevicesTableSql);
		
		db.execSQL(captionsTableSql);
		Log.v("DBConnect", captionsTableSql);
		
		db.execSQL(notificationsTableSql);
		Log.v("DBConnect", notificationsTableSql);

		db.execSQL(categoriesTableSql);
		Log.v("DBConnect", categoriesTableSql);

		db.execSQL(vodPackagesTableSql);
		Log.v("DBConnect", vodPackagesTableSql);

		db.execSQL(vodPackagesTypesTableSql);
		Log.v("DBConnect", vodPackagesTypesTableSql);

		db.execSQL(vodPackagesVideosTableSql);
		Log.v("DBConnect", vodPackagesVideosTableSql);

	}

}
