/*
 * Reads and writes rows of the SQLite services table for live and vod entries, copying each row
 * into a ServiceInfo column by column. Callers must call open() first, which builds the helper and
 * the writable handle that every other method uses through the shared db field, and close() when
 * done. replaceServices also closes the helper itself, so any later call needs open() again.
 * Queries filter by type ('live' or 'vod'), is_movie, status and name, and some join ownedcontent
 * or bundlesservices; the owned-content queries return two-element arrays pairing a ServiceInfo
 * with an OwnedContent. Writes use bound REPLACE, UPDATE and DELETE statements, and getVodServices
 * also fills each service's videos through getVideosOfService.
 */
package com.telrilio.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import model.OwnedContent;
import model.ServiceInfo;
import model.VideoInfo;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Each instance holds its own helper and database handle in instance fields; none of the methods
 * are synchronised.
 */
public class ServicesDao {


	/**
	 * Set by open(); null until then. Closed by close() and also at the end of replaceServices.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Writable handle that every query and update goes through; any method called before open()
	 * fails because this is still null.
	 */
	SQLiteDatabase db;
	/**
	 * Kept only so that open() can build the helper later.
	 */
	Context context;
	
	/**
	 * Does no database work; open() must be called before any query or update.
	 */
	public ServicesDao( Context con ) {
		context = con;
	}
	
	/**
	 * Returns at most six locked live services in random order, leaving out the one whose id
	 * equals backdrop_service. ORDER BY RANDOM() gives a new order on each call; with fewer than
	 * six matches the list is shorter, and with none it is empty. The Range lint warning is
	 * suppressed because getColumnIndex can return -1 for a column the table lacks.
	 */
	@SuppressLint("Range")
	public ArrayList<ServiceInfo> getRandomLockedLiveServices(String backdrop_service) {
		ArrayList<ServiceInfo>services = new ArrayList<ServiceInfo>();
		// The excluded id is bound as a parameter, so it is compared as text and is not placed in
		// the SQL itself.
		Cursor database = db.rawQuery("SELECT * FROM services where status='locked' and type='live' and id <> ? ORDER BY RANDOM() LIMIT 6", new String[] { backdrop_service });
		while (database.moveToNext()) {
			ServiceInfo service = new ServiceInfo();
			// Columns are looked up by name, so their order in the table does not matter, and
			// every value is read as a string whatever type SQLite stored.
			service.id = database.getString(database.getColumnIndex("id"));
			service.name = database.getString(database.getColumnIndex("name"));
			service.description = database.getString(database.getColumnIndex("description"));
			service.type = database.getString(database.getColumnIndex("type"));
			service.logo = database.getString(database.getColumnIndex("logo"));
			service.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			service.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			service.isFree = database.getString(database.getColumnIndex("is_free"));
			service.status = database.getString(database.getColumnIndex("status"));
			service.price = database.getString(database.getColumnIndex("price"));
			service.link = database.getString(database.getColumnIndex("link"));
			service.isMovie = database.getString(database.getColumnIndex("is_movie"));
			service.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			service.fromSearch = database.getString(database.getColumnIndex("from_search"));
			service.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			service.favId = database.getString(database.getColumnIndex("fav_id"));
			service.isFav = database.getString(database.getColumnIndex("is_fav"));
			service.logoBig = database.getString(database.getColumnIndex("logo_big"));
			service.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			service.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			service.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			service.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));
			services.add(service);
		}
		// The cursor is closed before returning; the list keeps the strings already copied out of
		// it.
		database.close();
		return services;
	}

	/**
	 * Sets is_bookmark on the single row with this id; an id with no row changes nothing and
	 * raises no error.
	 */
	public void updateBookmark(String id, String bookmark) {
		String query = "Update services set is_bookmark=? where id=?";
		db.execSQL(query, new String[] { bookmark, id });
	}

	/**
	 * Writes service.link and the given status to the row matching service.id; no other field of
	 * service is used.
	 */
	public void updateLinkAndStatus(ServiceInfo service, String status) {
		String query = "Update services set link = ? , status= ? WHERE id =?";
		db.execSQL( query, new String[] { service.link, status, service.id } );
	}
	
	/**
	 * Sets the status of every service linked to bundleId in bundlesservices; services with no
	 * link row for that bundle are left as they are.
	 */
	public void updateStatusByBundle( String bundleId, String status ) {
		String q = "update services set status= ? where id in ("
				 + "select service_id from bundlesservices where bundle_id=? )";
		db.execSQL(q,new String[]{status, bundleId});
	}
	
	/**
	 * Runs the same statement with the same bound parameters as updateStatusByBundle.
	 */
	public void updateStatusByBundleLiteral( String bundleId, String status ) {
		String q = "update services set status= ? where id in ("
				 + "select service_id from bundlesservices where bundle_id=? )";
		db.execSQL(q,new String[]{status, bundleId});
	}
	
	public void updateStatus( String id, String status ) {
		String q = "Update services set status=? where id=?" ;
		db.execSQL(q,new String[]{status, id});
	}

	/**
	 * Closes the handle and then the helper. Both fields must have been set by open(), so calling
	 * this before open() throws.
	 */
	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * Must run before any other method; a later call replaces both fields with a new helper and
	 * handle.
	 */
	public void open() {
		// The DB_NAME and DB_VERSION values passed here pick the database file and version that
		// the helper uses.
		dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
		// Every query and update in this class reads and writes through this handle.
		db = dbHelper.getWritableDatabase();
	}

	
	/**
	 * Writes one service with REPLACE. SQLite first deletes any existing row that conflicts with
	 * the new one on a unique or primary key, then inserts, so the old row is overwritten in full.
	 * Each of the 22 values goes through bindString, which throws on null, so every field of
	 * service must be set.
	 */
	public void replaceService( ServiceInfo service ) {
		// Placeholders are numbered 1 to 22 in the order of the column list. The bind calls below
		// must follow the same order, or values land in the wrong columns.
		SQLiteStatement stmt = db.compileStatement("REPLACE INTO services(id, name, description, type, logo, is_ppm, is_ppv, is_free, status, price, link, is_movie, is_ownership, from_search, is_hotnew, fav_id, is_fav, logo_big, service_categorie, is_videos_parent, service_id_fk, is_bookmark) VALUES "
	               + "                                    (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		stmt.bindString(1, service.id );
		stmt.bindString( 2, service.name );
		stmt.bindString( 3, service.description );
		stmt.bindString( 4, service.type );
		stmt.bindString( 5, service.logo );
		stmt.bindString( 6, service.isPpm );
		stmt.bindString( 7, service.isPpv );
		stmt.bindString( 8, service.isFree );
		stmt.bindString( 9, service.status );
		stmt.bindString( 10, service.price );
		stmt.bindString( 11, service.link );
		stmt.bindString( 12, service.isMovie );
		stmt.bindString( 13, service.isOwnership );
		stmt.bindString( 14, service.fromSearch );
		stmt.bindString( 15, service.isHotnew );
		stmt.bindString( 16, service.favId );
		stmt.bindString( 17, service.isFav );
		stmt.bindString( 18, service.logoBig );
		stmt.bindString( 19, service.serviceCategorie );
		stmt.bindString( 20, service.isVideosParent );
		stmt.bindString( 21, service.serviceIdFk );
		stmt.bindString( 22, service.isBookmark );
		// Runs outside any explicit transaction, so the write commits on its own.
		stmt.execute();
	}
	
	/**
	 * Writes all services in one transaction. If any bind or insert throws, the finally block ends
	 * the transaction without marking it successful, and none of the rows are kept. For example,
	 * with three services where the second has a null name, bindString throws on the second and
	 * the first row is rolled back too. The finally block also closes the helper, which closes db,
	 * so callers must call open() again before using this DAO.
	 */
	public void replaceServices(ArrayList<ServiceInfo> services) {
		db.beginTransaction();
		// Compiled once and reused for every row instead of being compiled once per service.
		SQLiteStatement stmt = db.compileStatement("REPLACE INTO services(id, name, description, type, logo, is_ppm, is_ppv, is_free, status, price, link, is_movie, is_ownership, from_search, is_hotnew, fav_id, is_fav, logo_big, service_categorie, is_videos_parent, service_id_fk, is_bookmark) VALUES "
		                                        + "                             (?, ?,    ? , ?    , ?       , ?      , ?      , ?      , ?      , ?      , ?   , ?      , ?           , ?         , ?          , ?      , ?      , ?        , ?                 , ?                 , ?            , ?);");
		try {
		for (int i = 0; i < services.size(); i++) { 
			ServiceInfo service = services.get( i );
			stmt.bindString(1, service.id );
			stmt.bindString( 2, service.name );
			stmt.bindString( 3, service.description );
			stmt.bindString( 4, service.type );
			stmt.bindString( 5, service.logo );
			stmt.bindString( 6, service.isPpm );
			stmt.bindString( 7, service.isPpv );
			stmt.bindString( 8, service.isFree );
			stmt.bindString( 9, service.status );
			stmt.bindString( 10, service.price );
			stmt.bindString( 11, service.link );
			stmt.bindString( 12, service.isMovie );
			stmt.bindString( 13, service.isOwnership );
			stmt.bindString( 14, service.fromSearch );
			stmt.bindString( 15, service.isHotnew );
			stmt.bindString( 16, service.favId );
			stmt.bindString( 17, service.isFav );
			stmt.bindString( 18, service.logoBig );
			stmt.bindString( 19, service.serviceCategorie );
			stmt.bindString( 20, service.isVideosParent );
			stmt.bindString( 21, service.serviceIdFk );
			stmt.bindString( 22, service.isBookmark );
			// executeInsert runs the REPLACE and returns a row id, which is not used.
			stmt.executeInsert();
			// Clears all 22 bindings so that no value from this service is left on the statement
			// for the next one.
			stmt.clearBindings();
		}
		// Reached only when every row succeeded; without this call endTransaction rolls back the
		// whole batch.
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		stmt.close();
		// After this the shared handle is closed too, and the next method call needs open() first.
		dbHelper.close();
		}
	}
	
	/**
	 * Returns live services whose name contains query anywhere, ordered by id. An empty query
	 * returns an empty list without touching the database. The term is wrapped as %query%, so a %
	 * or _ in it acts as a wildcard, and SQLite's LIKE ignores case only for ASCII letters.
	 */
	@SuppressLint("Range")
	public ArrayList<ServiceInfo> searchLiveServicesByName(String query) {

		ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();
		
		String searchQuery = "";
		// equals is called on query, so query must not be null.
		if (!query.equals("")) {
			searchQuery = "select * from services WHERE type='live' and name  LIKE ? ORDER BY id";
		} else {
			return services;
		}
		
		// Logs the SQL text with its placeholder, not the search term.
		Log.v("services query", searchQuery);
		// For query "news" the bound pattern is "%news%", which matches names such as "World
		// News".
		Cursor database = db.rawQuery(searchQuery, new String[] { String.valueOf("%" + query + "%") });
		while (database.moveToNext()) {
			ServiceInfo tmp = new ServiceInfo();
			tmp.id = database.getString(database.getColumnIndex("id"));
			tmp.name = database.getString(database.getColumnIndex("name"));
			tmp.description = database.getString(database.getColumnIndex("description"));
			tmp.type = database.getString(database.getColumnIndex("type"));
			tmp.logo = database.getString(database.getColumnIndex("logo"));
			tmp.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmp.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmp.isFree = database.getString(database.getColumnIndex("is_free"));
			tmp.status = database.getString(database.getColumnIndex("status"));
			tmp.price = database.getString(database.getColumnIndex("price"));
			tmp.link = database.getString(database.getColumnIndex("link"));
			tmp.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmp.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmp.fromSearch = database.getString(database.getColumnIndex("from_search"));
			tmp.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			tmp.favId = database.getString(database.getColumnIndex("fav_id"));
			tmp.isFav = database.getString(database.getColumnIndex("is_fav"));
			tmp.logoBig = database.getString(database.getColumnIndex("logo_big"));
			tmp.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmp.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmp.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmp.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));
			services.add(tmp);
		}

		database.close();

		return services;

	}
	
	/**
	 * Returns live services, choosing the query from the limit and offset strings. Both empty
	 * gives every live service with from_search='0', in no set order. Otherwise the rows are
	 * sorted by name and then status and cut with LIMIT, adding OFFSET unless offset is "0", and
	 * from_search is not filtered. For limit "20" and offset "40" the query returns rows 41 to 60
	 * of that order.
	 */
	@SuppressLint("Range")
	public ArrayList<ServiceInfo> getLiveServices(String limit, String offset) {
		Cursor database;
		ArrayList<ServiceInfo> servicesData = new ArrayList<ServiceInfo>();
		String query; 			
		
		if (limit.equals("") && offset.equals("")) {
			// This unpaged branch is taken only when both strings are empty.
			query = "select * from services where type='live' and from_search='0'";
		} else {
			// An offset of "0" drops the OFFSET clause, which returns the same rows as OFFSET 0.
			if (offset.equals("0")) {
				// limit and offset are joined into the SQL text, so they must be plain numbers for
				// the statement to parse.
				query = "select * from services where type='live' ORDER BY name, status ASC LIMIT "+limit+";";
			} else {
				query = "select * from services where type='live' ORDER BY name, status ASC LIMIT "+limit+" OFFSET "+offset+";";
			}
		}
		
		Log.v("services query", query);
		// No bound arguments are passed, since the paging values are already part of the text.
		database = db.rawQuery(query, null);
		while (database.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = database.getString(database.getColumnIndex("id"));
			tmpServiceObject.name = database.getString(database.getColumnIndex("name"));
			tmpServiceObject.description = database.getString(database.getColumnIndex("description"));
			tmpServiceObject.type = database.getString(database.getColumnIndex("type"));
			tmpServiceObject.logo = database.getString(database.getColumnIndex("logo"));
			tmpServiceObject.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = database.getString(database.getColumnIndex("is_free"));
			tmpServiceObject.status = database.getString(database.getColumnIndex("status"));
			tmpServiceObject.price = database.getString(database.getColumnIndex("price"));
			tmpServiceObject.link = database.getString(database.getColumnIndex("link"));
			tmpServiceObject.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = database.getString(database.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = database.getString(database.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = database.getString(database.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = database.getString(database.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));

			servicesData.add(tmpServiceObject);

		}
		// The cursor is closed once every row has been copied.
		database.close();
		return servicesData;

	}
	
	/**
	 * Pairs each live service with each of its ownedcontent rows whose bundle_id is not an id in
	 * bundles. Each element is an Object[2] with the ServiceInfo at index 0 and the OwnedContent
	 * at index 1. The join gives one pair per matching owned row, so a service with two such rows
	 * appears twice, as two separate ServiceInfo objects.
	 */
	public ArrayList<Object[]> getLiveServicesWithOwnedContent() {
		ArrayList<Object[]>result = new ArrayList<Object[]>();
		// A row whose bundle_id is NULL is dropped whenever bundles has any row, because NULL NOT
		// IN a non-empty list is not true.
		Cursor cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='live' and ownedcontent.bundle_id not in (select id from bundles) ", null);
		while (cursor.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = cursor.getString(cursor.getColumnIndex("id"));
			tmpServiceObject.name = cursor.getString(cursor.getColumnIndex("name"));
			tmpServiceObject.description = cursor.getString(cursor.getColumnIndex("description"));
			// Both joined tables have a type column, and SELECT * returns both. getColumnIndex
			// gives the last one (ownedcontent's, read by owc.type), so the service's type is read
			// at the first index of the name.
			tmpServiceObject.type = cursor.getString(Arrays.asList(cursor.getColumnNames()).indexOf("type"));
			tmpServiceObject.logo = cursor.getString(cursor.getColumnIndex("logo"));
			tmpServiceObject.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			tmpServiceObject.status = cursor.getString(cursor.getColumnIndex("status"));
			tmpServiceObject.price = cursor.getString(cursor.getColumnIndex("price"));
			tmpServiceObject.link = cursor.getString(cursor.getColumnIndex("link"));
			tmpServiceObject.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = cursor.getString(cursor.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
			OwnedContent owc = new OwnedContent();
			// bundle_id and the owned columns after it come from ownedcontent, and service_id
			// equals the service's id because of the join condition.
			owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
			owc.type = cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
			owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
			// Logs each owned row's object name at verbose level.
			Log.v("owc.object_name", owc.objectName);
			// Callers must cast each element back: index 0 to ServiceInfo and index 1 to
			// OwnedContent.
			Object[] tuple = new Object[2];
			tuple[0] = tmpServiceObject;
			tuple[1] = owc;
			result.add(tuple);
		}
		// The cursor is closed after all pairs are built.
		cursor.close();
		return result;
	}
	

	/**
	 * Same join and filters as getLiveServicesWithOwnedContent, narrowed to services whose name
	 * contains query. Unlike searchLiveServicesByName there is no empty-query check, so an empty
	 * query binds "%%" and matches every non-null name.
	 */
	@SuppressLint("Range")
	public ArrayList<Object[]> searchOwnedLiveServices( String query ) {
		ArrayList<Object[]>result = new ArrayList<Object[]>();
		Cursor cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id "
				                    + " and services.name like ? and services.type='live' "
				                    + " and ownedcontent.bundle_id not in (select id from bundles) ", new String[]{String.valueOf("%" + query + "%")});
		while (cursor.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = cursor.getString(cursor.getColumnIndex("id"));
			tmpServiceObject.name = cursor.getString(cursor.getColumnIndex("name"));
			tmpServiceObject.description = cursor.getString(cursor.getColumnIndex("description"));
			// Reads the first type column, the service's; owc.type below gets the last one,
			// ownedcontent's.
			tmpServiceObject.type = cursor.getString(Arrays.asList(cursor.getColumnNames()).indexOf("type"));
			tmpServiceObject.logo = cursor.getString(cursor.getColumnIndex("logo"));
			tmpServiceObject.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			tmpServiceObject.status = cursor.getString(cursor.getColumnIndex("status"));
			tmpServiceObject.price = cursor.getString(cursor.getColumnIndex("price"));
			tmpServiceObject.link = cursor.getString(cursor.getColumnIndex("link"));
			tmpServiceObject.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = cursor.getString(cursor.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
			
			OwnedContent owc = new OwnedContent();
			owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
			owc.type = cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
			owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
			Log.v("owc.object_name", owc.objectName);
			Object[] tuple = new Object[2];
			tuple[0] = tmpServiceObject;
			tuple[1] = owc;
			result.add(tuple);
		}
		cursor.close();
		return result;
	}
	
	/**
	 * Returns every vod service whose is_movie equals isMovie, unsorted and unpaged. It does not
	 * read from_search, is_hotnew, fav_id, is_fav or logo_big, so those fields keep the values a
	 * new ServiceInfo starts with.
	 */
	@SuppressLint("Range")
	public ArrayList<ServiceInfo> getVodServicesByMovieFlag(String isMovie) {
		ArrayList<ServiceInfo> servicesData = new ArrayList<ServiceInfo>();
		Cursor database;
		
		String query; 
		query = "select * from services where type='vod' and is_movie=?";
		
		Log.v("services", query);
		// isMovie is bound as text and compared with = against the stored is_movie value.
		database = db.rawQuery(query, new String[] { isMovie });
		while (database.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = database.getString(database.getColumnIndex("id"));
			tmpServiceObject.name = database.getString(database.getColumnIndex("name"));
			tmpServiceObject.description = database.getString(database.getColumnIndex("description"));
			tmpServiceObject.type = database.getString(database.getColumnIndex("type"));
			tmpServiceObject.logo = database.getString(database.getColumnIndex("logo"));
			tmpServiceObject.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = database.getString(database.getColumnIndex("is_free"));
			tmpServiceObject.status = database.getString(database.getColumnIndex("status"));
			tmpServiceObject.price = database.getString(database.getColumnIndex("price"));
			tmpServiceObject.link = database.getString(database.getColumnIndex("link"));
			tmpServiceObject.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmpServiceObject.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));
			servicesData.add(tmpServiceObject);
		}
		// The cursor is closed before the list is returned.
		database.close();
		return servicesData;
	}

	/**
	 * Returns the services linked to bundleId through bundlesservices, one per link row, in no set
	 * order. It logs a separator line and then each service id at verbose level.
	 */
	public ArrayList<ServiceInfo> getServicesOfBundle(String bundleId) {
		ArrayList<ServiceInfo> servicesData = new ArrayList<ServiceInfo>();
			// The bundlesservices columns are in each row as well, but none of them are read.
			Cursor cursor = db.rawQuery("select * from services,bundlesservices where services.id=bundlesservices.service_id AND bundlesservices.bundle_id=?",new String[] { bundleId });
			Log.v("services", "------------------------------------------------");
			while (cursor.moveToNext()) {
				ServiceInfo service = new ServiceInfo();
				service.id = cursor.getString(cursor.getColumnIndex("id"));
				service.name = cursor.getString(cursor.getColumnIndex("name"));
				service.description = cursor.getString(cursor.getColumnIndex("description"));
				service.type = cursor.getString(cursor.getColumnIndex("type"));
				service.logo = cursor.getString(cursor.getColumnIndex("logo"));
				service.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
				service.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
				service.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
				service.status = cursor.getString(cursor.getColumnIndex("status"));
				service.price = cursor.getString(cursor.getColumnIndex("price"));
				service.link = cursor.getString(cursor.getColumnIndex("link"));
				service.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
				service.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
				service.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
				service.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
				service.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
				service.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
				service.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
				service.serviceCategorie = cursor.getString(cursor.getColumnIndex("service_categorie"));
				service.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
				service.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
				service.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
				Log.v("service id", service.id);
				servicesData.add(service);
			}
			// The cursor is closed once all linked services have been copied.
			cursor.close();
			return servicesData;

	}
	
	/**
	 * Pages vod services with the given is_movie in the same three ways as getLiveServices, but
	 * sorts by name only. Before each service is added, its videos list is filled from
	 * getVideosOfService. That runs one extra query per service while the outer cursor is still
	 * open, so a page of 20 services makes 21 queries.
	 */
	public ArrayList<ServiceInfo> getVodServices(String limit, String offset, String isMovie) {
		ArrayList<ServiceInfo> servicesData = new ArrayList<ServiceInfo>();
		Cursor database;
		
		String query; 			
		
		if (limit.equals("") && offset.equals("")) {
			// Only when both strings are empty; only this branch filters on from_search='0', and
			// it sets no order.
			query = "select * from services where type='vod' and is_movie=? and from_search='0'";
		} else {
			if (offset.equals("0")) {
				query = "select * from services where type='vod' and is_movie=? ORDER BY name ASC LIMIT "+limit+";";
			} else {
				query = "select * from services where type='vod' and is_movie=? ORDER BY name ASC LIMIT "+limit+" OFFSET "+offset+";";
			}
		}
		
		Log.v("services query", query);
		// isMovie fills the only placeholder in every branch, because limit and offset are already
		// in the text.
		database = db.rawQuery(query, new String[] { isMovie });
		while (database.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = database.getString(database.getColumnIndex("id"));
			tmpServiceObject.name = database.getString(database.getColumnIndex("name"));
			tmpServiceObject.description = database.getString(database.getColumnIndex("description"));
			tmpServiceObject.type = database.getString(database.getColumnIndex("type"));
			tmpServiceObject.logo = database.getString(database.getColumnIndex("logo"));
			tmpServiceObject.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = database.getString(database.getColumnIndex("is_free"));
			tmpServiceObject.status = database.getString(database.getColumnIndex("status"));
			tmpServiceObject.price = database.getString(database.getColumnIndex("price"));
			tmpServiceObject.link = database.getString(database.getColumnIndex("link"));
			tmpServiceObject.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = database.getString(database.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = database.getString(database.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = database.getString(database.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = database.getString(database.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));
			
			// Appends to the videos list the new ServiceInfo already holds, passing
			// getVideosOfService's result straight to addAll.
			tmpServiceObject.videos.addAll(getVideosOfService(tmpServiceObject.id));

			servicesData.add(tmpServiceObject);

		}
		// The outer cursor is closed only after every nested video query has finished.
		database.close();
		return servicesData;

	}

	/**
	 * Returns vod services with the given is_movie whose name contains query, ordered by id. An
	 * empty query returns an empty list with no database call.
	 */
	public ArrayList<ServiceInfo> searchVodServices(String query, String isMovie) {

		ArrayList<ServiceInfo> services = new ArrayList<ServiceInfo>();
		
		String searchQuery = "";
		if (!query.equals("")) {
			searchQuery = "select * from services WHERE type='vod' and is_movie=? and name  LIKE  ?  and type='vod' ORDER BY id";
		} else {
			return services;
		}
		// Arguments bind in placeholder order: isMovie to is_movie, then the %query% pattern to
		// LIKE.
		Cursor database = db.rawQuery(searchQuery, new String[] { isMovie, String.valueOf("%" + query + "%") });
		Log.v("services query", searchQuery);
		while (database.moveToNext()) {
			ServiceInfo tmp = new ServiceInfo();
			tmp.id = database.getString(database.getColumnIndex("id"));
			tmp.name = database.getString(database.getColumnIndex("name"));
			tmp.description = database.getString(database.getColumnIndex("description"));
			tmp.type = database.getString(database.getColumnIndex("type"));
			tmp.logo = database.getString(database.getColumnIndex("logo"));
			tmp.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmp.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmp.isFree = database.getString(database.getColumnIndex("is_free"));
			tmp.status = database.getString(database.getColumnIndex("status"));
			tmp.price = database.getString(database.getColumnIndex("price"));
			tmp.link = database.getString(database.getColumnIndex("link"));
			tmp.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmp.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmp.fromSearch = database.getString(database.getColumnIndex("from_search"));
			tmp.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			tmp.favId = database.getString(database.getColumnIndex("fav_id"));
			tmp.isFav = database.getString(database.getColumnIndex("is_fav"));
			tmp.logoBig = database.getString(database.getColumnIndex("logo_big"));
			tmp.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmp.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmp.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmp.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));

			services.add(tmp);
		}
		// The cursor is closed before the list is returned.
		database.close();
		
		return services;

	}

	
	/**
	 * Pairs owned vod services whose is_ppv and is_free are both '0' with their ownedcontent rows
	 * outside any bundle in bundles, keeping only those whose name contains query. The elements
	 * use the same Object[2] layout as getLiveServicesWithOwnedContent: ServiceInfo at index 0 and
	 * OwnedContent at index 1.
	 */
	public ArrayList<Object[]> searchOwnedVodServices(String query) {

		ArrayList<Object[]> results = new ArrayList<Object[]>();

		// There is no empty-query check, so an empty query binds "%%" and returns every pair the
		// other filters allow.
		Cursor cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='vod' and services.is_ppv='0' and services.is_free='0' and ownedcontent.bundle_id not in (select id from bundles) and name LIKE ?", new String[] {String.valueOf("%" + query + "%") });
		while (cursor.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = cursor.getString(cursor.getColumnIndex("id"));
			tmpServiceObject.name = cursor.getString(cursor.getColumnIndex("name"));
			tmpServiceObject.description = cursor.getString(cursor.getColumnIndex("description"));
			// Reads the first type column, the service's, rather than the one getColumnIndex would
			// pick.
			tmpServiceObject.type = cursor.getString(Arrays.asList(cursor.getColumnNames()).indexOf("type"));
			tmpServiceObject.logo = cursor.getString(cursor.getColumnIndex("logo"));
			tmpServiceObject.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			tmpServiceObject.status = cursor.getString(cursor.getColumnIndex("status"));
			tmpServiceObject.price = cursor.getString(cursor.getColumnIndex("price"));
			tmpServiceObject.link = cursor.getString(cursor.getColumnIndex("link"));
			tmpServiceObject.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = cursor.getString(cursor.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
			OwnedContent owc = new OwnedContent();
			owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
			// The name resolves to the last type column, ownedcontent's.
			owc.type = cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
			owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
			Object[] tuple = new Object[2];
			tuple[0] = tmpServiceObject;
			tuple[1] = owc;
			results.add(tuple);
		}
		// The cursor is closed once all pairs are built.
		cursor.close();
		return results;

	}
	
	/**
	 * Same three paging cases as getVodServices, but the one service whose id is the literal in
	 * the query is always left out, and no videos are loaded.
	 */
	public ArrayList<ServiceInfo> getVodServicesExcludingA(String limit, String offset, String isMovie) {
		ArrayList<ServiceInfo> servicesData = new ArrayList<ServiceInfo>();
		Cursor database;
		
		String query;
		if (limit.equals("") && offset.equals("")) {
			// The excluded id is repeated in each of the three branches, so a change to it must be
			// made in all of them.
			query = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' and from_search='0'";
		} else {
			if (offset.equals("0")) {
				query = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' ORDER BY name ASC LIMIT "+limit+";";
			} else {
				query = "select * from services where type='vod' and is_movie=? and id <> '571714d4cfbb993' ORDER BY name ASC LIMIT "+limit+" OFFSET "+offset+";";
			}
		}
		
		Log.v("services query", query);
		// isMovie is the only bound value; the paging numbers are already in the text.
		database = db.rawQuery(query, new String[] { isMovie });
		while (database.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = database.getString(database.getColumnIndex("id"));
			tmpServiceObject.name = database.getString(database.getColumnIndex("name"));
			tmpServiceObject.description = database.getString(database.getColumnIndex("description"));
			tmpServiceObject.type = database.getString(database.getColumnIndex("type"));
			tmpServiceObject.logo = database.getString(database.getColumnIndex("logo"));
			tmpServiceObject.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = database.getString(database.getColumnIndex("is_free"));
			tmpServiceObject.status = database.getString(database.getColumnIndex("status"));
			tmpServiceObject.price = database.getString(database.getColumnIndex("price"));
			tmpServiceObject.link = database.getString(database.getColumnIndex("link"));
			tmpServiceObject.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = database.getString(database.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = database.getString(database.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = database.getString(database.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = database.getString(database.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));

			servicesData.add(tmpServiceObject);

		}
		database.close();
		return servicesData;

	}
	
	/**
	 * Identical to getVodServicesExcludingA except for the id literal it leaves out.
	 */
	public ArrayList<ServiceInfo> getVodServicesExcludingB(String limit, String offset, String isMovie) {
		ArrayList<ServiceInfo> servicesData = new ArrayList<ServiceInfo>();
		Cursor database;
		
		String query; 			
		
		if (limit.equals("") && offset.equals("")) {
			// As in getVodServicesExcludingA, the literal appears in all three branches and must
			// be kept the same in each.
			query = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' and from_search='0'";
		} else {
			if (offset.equals("0")) {
				query = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' ORDER BY name ASC LIMIT "+limit+";";
			} else {
				query = "select * from services where type='vod' and is_movie=? and id <> '571716dfdfc9f18' ORDER BY name ASC LIMIT "+limit+" OFFSET "+offset+";";
			}
		}
		
		Log.v("services query", query);
		database = db.rawQuery(query, new String[] { isMovie });
		while (database.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = database.getString(database.getColumnIndex("id"));
			tmpServiceObject.name = database.getString(database.getColumnIndex("name"));
			tmpServiceObject.description = database.getString(database.getColumnIndex("description"));
			tmpServiceObject.type = database.getString(database.getColumnIndex("type"));
			tmpServiceObject.logo = database.getString(database.getColumnIndex("logo"));
			tmpServiceObject.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = database.getString(database.getColumnIndex("is_free"));
			tmpServiceObject.status = database.getString(database.getColumnIndex("status"));
			tmpServiceObject.price = database.getString(database.getColumnIndex("price"));
			tmpServiceObject.link = database.getString(database.getColumnIndex("link"));
			tmpServiceObject.isMovie = database.getString(database.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = database.getString(database.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = database.getString(database.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = database.getString(database.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = database.getString(database.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));
			servicesData.add(tmpServiceObject);

		}
		database.close();
		return servicesData;

	}

	
	/**
	 * Same filters as searchOwnedVodServices without the name match.
	 */
	public ArrayList<Object[]> getOwnedVodServices() {
		// Builds pairs in the same Object[2] layout as searchOwnedVodServices, over every name.
		ArrayList<Object[]> results = new ArrayList<Object[]>();
		Cursor cursor = db.rawQuery("select * from services,ownedcontent where services.id= ownedcontent.service_id and services.type='vod' and services.is_ppv='0' and services.is_free='0' and ownedcontent.bundle_id not in (select id from bundles) ", null);
		while (cursor.moveToNext()) {
			ServiceInfo tmpServiceObject = new ServiceInfo();
			tmpServiceObject.id = cursor.getString(cursor.getColumnIndex("id"));
			tmpServiceObject.name = cursor.getString(cursor.getColumnIndex("name"));
			tmpServiceObject.description = cursor.getString(cursor.getColumnIndex("description"));
			// Service type is read from the first type column; owc.type below reads ownedcontent's
			// through getColumnIndex.
			tmpServiceObject.type = cursor.getString(Arrays.asList(cursor.getColumnNames()).indexOf("type"));
			tmpServiceObject.logo = cursor.getString(cursor.getColumnIndex("logo"));
			tmpServiceObject.isPpm = cursor.getString(cursor.getColumnIndex("is_ppm"));
			tmpServiceObject.isPpv = cursor.getString(cursor.getColumnIndex("is_ppv"));
			tmpServiceObject.isFree = cursor.getString(cursor.getColumnIndex("is_free"));
			tmpServiceObject.status = cursor.getString(cursor.getColumnIndex("status"));
			tmpServiceObject.price = cursor.getString(cursor.getColumnIndex("price"));
			tmpServiceObject.link = cursor.getString(cursor.getColumnIndex("link"));
			tmpServiceObject.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
			tmpServiceObject.isOwnership = cursor.getString(cursor.getColumnIndex("is_ownership"));
			tmpServiceObject.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
			tmpServiceObject.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
			tmpServiceObject.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
			tmpServiceObject.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
			tmpServiceObject.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
			tmpServiceObject.serviceCategorie = cursor.getString(cursor.getColumnIndex("service_categorie"));
			tmpServiceObject.isVideosParent = cursor.getString(cursor.getColumnIndex("is_videos_parent"));
			tmpServiceObject.serviceIdFk = cursor.getString(cursor.getColumnIndex("service_id_fk"));
			tmpServiceObject.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
			OwnedContent owc = new OwnedContent();
			owc.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires = cursor.getString(cursor.getColumnIndex("expires"));
			owc.type = cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
			
			owc.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
			owc.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
			
			Object[] tuple = new Object[2];
			tuple[0] = tmpServiceObject;
			tuple[1] = owc;
			results.add(tuple);
		}
		// The cursor is closed after the last pair is added.
		cursor.close();
		return results;

	}
	
	/**
	 * Returns the videos of serviceId that have is_trailer='0'. Any exception during the query or
	 * the reads is logged and makes the method return null instead of a partial list, while a
	 * service with no videos gets an empty list.
	 */
	public ArrayList<VideoInfo> getVideosOfService(String serviceId) {
		Cursor cursor = null;
		ArrayList<VideoInfo> videos = new ArrayList<VideoInfo>();
		try {
			String q;
			// The placeholder service id lists the ten most recently watched videos
			if(serviceId.equals(AppConfig.PLACEHOLDER_CODE)) {
				// DESC puts the largest watched_date first, and LIMIT 10 keeps at most ten rows.
				q = "SELECT * FROM videos where is_trailer='0' and service_id=? ORDER BY watched_date DESC LIMIT 10";
			} else {
				// Any other id gets every matching video in no set order.
				q = "SELECT * FROM videos where is_trailer='0' and service_id=?";
			}
			cursor = db.rawQuery(q, new String[]{serviceId});
			while (cursor.moveToNext()) {
				VideoInfo v = new VideoInfo();
				// Keeps only the part of video_id before the first underscore: "abc_2" becomes
				// "abc", and an id with no underscore is kept whole. A null video_id throws here
				// and sends control to the catch block.
				v.videoId = cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
				v.videoName = cursor.getString(cursor.getColumnIndex("video_name"));
				v.videoTitle = cursor.getString(cursor.getColumnIndex("video_title"));
				v.videoDescription = cursor.getString(cursor.getColumnIndex("video_description"));
				v.videoDuration = cursor.getString(cursor.getColumnIndex("video_duration"));
				v.logo = cursor.getString(cursor.getColumnIndex("logo"));
				v.videoPrice = cursor.getString(cursor.getColumnIndex("video_price"));
				v.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
				v.status = cursor.getString(cursor.getColumnIndex("status"));
				v.videoTrailer = cursor.getString(cursor.getColumnIndex("video_trailer"));
				v.isTrailer = cursor.getString(cursor.getColumnIndex("is_trailer"));
				v.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
				v.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
				v.favId = cursor.getString(cursor.getColumnIndex("fav_id"));
				v.isFav = cursor.getString(cursor.getColumnIndex("is_fav"));
				v.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
				v.rating = cursor.getString(cursor.getColumnIndex("rating"));
				
				v.duration = cursor.getString(cursor.getColumnIndex("duration"));
				v.oldVideoPrice = cursor.getString(cursor.getColumnIndex("old_video_price"));
				v.pkId = cursor.getString(cursor.getColumnIndex("pk_id"));
				v.isBookmark = cursor.getString(cursor.getColumnIndex("is_bookmark"));
				v.watchedDate = cursor.getString(cursor.getColumnIndex("watched_date"));
				v.isMovie = cursor.getString(cursor.getColumnIndex("is_movie"));
				videos.add(v);
			}
			cursor.close();
		} catch (Exception e) {
			// The log message carries only the exception's message, without the stack trace.
			Log.v("Exception db Services selectallvideos by services", "" + e.getMessage());
			cursor.close();
			return null;
		}
		return videos;
	}

	/**
	 * Looks up one service by id and returns it with every column copied, or null when no row
	 * matches; only the first row is read.
	 */
	public ServiceInfo getServiceById(String serviceId) {
		Cursor database;
		ServiceInfo servicesData = new ServiceInfo();
		String query; 			
		
		query = "select * from services where id=?";
		
		database = db.rawQuery(query, new String[] { serviceId });
		// moveToNext on a fresh cursor moves to the first row, so this tests whether any row
		// matched.
		if (database.moveToNext()) {
			servicesData.id = database.getString(database.getColumnIndex("id"));
			servicesData.name = database.getString(database.getColumnIndex("name"));
			servicesData.description = database.getString(database.getColumnIndex("description"));
			servicesData.type = database.getString(database.getColumnIndex("type"));
			servicesData.logo = database.getString(database.getColumnIndex("logo"));
			servicesData.isPpm = database.getString(database.getColumnIndex("is_ppm"));
			servicesData.isPpv = database.getString(database.getColumnIndex("is_ppv"));
			servicesData.isFree = database.getString(database.getColumnIndex("is_free"));
			servicesData.status = database.getString(database.getColumnIndex("status"));
			servicesData.price = database.getString(database.getColumnIndex("price"));
			servicesData.link = database.getString(database.getColumnIndex("link"));
			servicesData.isMovie = database.getString(database.getColumnIndex("is_movie"));
			servicesData.isOwnership = database.getString(database.getColumnIndex("is_ownership"));
			servicesData.fromSearch = database.getString(database.getColumnIndex("from_search"));
			servicesData.isHotnew = database.getString(database.getColumnIndex("is_hotnew"));
			servicesData.favId = database.getString(database.getColumnIndex("fav_id"));
			servicesData.isFav = database.getString(database.getColumnIndex("is_fav"));
			servicesData.logoBig = database.getString(database.getColumnIndex("logo_big"));
			servicesData.serviceCategorie = database.getString(database.getColumnIndex("service_categorie"));
			servicesData.isVideosParent = database.getString(database.getColumnIndex("is_videos_parent"));
			servicesData.serviceIdFk = database.getString(database.getColumnIndex("service_id_fk"));
			servicesData.isBookmark = database.getString(database.getColumnIndex("is_bookmark"));
			// The cursor is closed on both branches before returning.
			database.close();
			return servicesData;
			
		} else {
			database.close();
			return null;
		}
	}
	
	/**
	 * Same as updateLinkAndStatus with the status fixed to 'unlocked'.
	 */
	public void updateLinkAndUnlock(ServiceInfo service) {
		String query = "Update services set link = ? , status='unlocked' WHERE id =?";
		db.execSQL(query, new String[] { service.link, service.id });
	}
	
	/**
	 * The parameter is a ServiceInfo; its favId and isFav are written to the services row matching
	 * its id.
	 */
	public void updateFavorite(ServiceInfo video) {
		db.execSQL("Update services set fav_id=?, is_fav=? WHERE id=?", new String[] {video.favId, video.isFav, video.id});
	}
	
	/**
	 * Same effect as updateStatus(serviceId, "unlocked").
	 */
	public void unlockService(String serviceId) {
		db.execSQL("Update services set status='unlocked' where id=?",new String[]{serviceId});
	}
	
	/**
	 * Same effect as updateStatusByBundle(bundleId, "unlocked").
	 */
	public void unlockServicesOfBundle(String bundleId) {
		db.execSQL("update services set status='unlocked' where id in ("
                 + "select service_id from bundlesservices where bundle_id=? )", new String[]{bundleId});
	}

	/**
	 * Removes every row in services, live and vod; no other table is touched.
	 */
	public void deleteAllServices() {
		db.execSQL("DELETE FROM services");
	}
	
	/**
	 * Removes only rows with type 'live'; vod rows stay.
	 */
	public void deleteLiveServices() {
		db.execSQL(" DELETE FROM services WHERE type='live'");
	}

	/**
	 * Removes the row with this id, if there is one.
	 */
	public void deleteServiceById(String serviceId) {
		db.execSQL("DELETE FROM services where id=?", new String[] {serviceId});
	}
	
	/**
	 * Matches on service_id_fk, not id, so one call can remove many rows or none.
	 */
	public void deleteByServiceIdFk(String serviceIdFk) {
		db.execSQL("DELETE FROM services where service_id_fk=?", new String[] {serviceIdFk});
	}

	/**
	 * Deletes the services linked to bundleId, but the bundlesservices rows stay and still name
	 * ids that no longer exist in services.
	 */
	public void deleteServicesOfBundle( String bundleId ) {
		String query = "delete from services where id in ("
				+ "select service_id from bundlesservices where bundle_id=? )";
		db.execSQL(query, new String[] { bundleId });
	}
	
	/**
	 * Runs the same statement as deleteAllServices.
	 */
	public void clearServices() {
		db.execSQL("DELETE FROM services");
	}

	
	/**
	 * Removes every vod service with the given is_movie; live rows and vod rows with another
	 * is_movie value stay.
	 */
	public void deleteVodServicesByMovie(String movie) {
		db.execSQL("DELETE FROM services WHERE type='vod' AND is_movie=?",new String[]{movie});
	}
	
	/**
	 * Deletes the vod row with this id only if its is_movie also equals isMovie; otherwise nothing
	 * is deleted.
	 */
	public void deleteVodService(String isMovie, String id) {
		db.execSQL("DELETE FROM services WHERE type='vod' AND is_movie=? AND id=?", new String[] {isMovie, id});
	}

}
