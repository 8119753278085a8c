/*
 * Reads and writes bundle rows in a local SQLite database, copying nine string columns to and from
 * BundleInfo fields. open() must run first: it builds a DatabaseHelper from AppConfig's name and
 * version and keeps its writable database in db, which every later query and update shares, and
 * close() releases both. Reads run a raw query, walk the cursor row by row and copy columns by
 * name into new objects; two joins with ownedcontent return bundle and OwnedContent pairs as
 * two-element arrays. Writes use REPLACE statements with bound values, or updates and deletes
 * keyed by id.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import com.telrilio.database.DatabaseHelper;
import model.BundleInfo;
import model.OwnedContent;

import java.util.ArrayList;

public class BundleDao {

    /**
     * Supplied at construction and used only by open() to build the helper.
     */
    Context context;
    /**
     * Recreated on each open(); closing it also closes the database it opened.
     */
    DatabaseHelper dbHelper;
    /**
     * Null until open() runs, so calling any method other than the constructor or open() first
     * throws NullPointerException.
     */
    SQLiteDatabase db;

    public BundleDao(Context context) {
        this.context = context;
    }

    /**
     * Closes the database handle and then the helper; before open() both fields are null and this
     * throws NullPointerException.
     */
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Each call builds a fresh helper and handle, so a DAO closed by close() or by insertBundles
     * can be opened again.
     */
    public void open() {
        dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }

    public void insertBundle(BundleInfo bundle) {
        // REPLACE deletes any existing row that conflicts on a unique or primary key of bundles
        // before inserting, so saving a bundle again with the same key overwrites it instead of
        // failing. bindString rejects null, so all nine fields must be non-null.
        SQLiteStatement prepare = db.compileStatement("REPLACE INTO bundles(id, name, description, logo, status, from_search, is_hotnew, logo_big, is_approved) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        prepare.bindString(1, bundle.id);
        prepare.bindString(2, bundle.name);
        prepare.bindString(3, bundle.description);
        prepare.bindString(4, bundle.logo);
        prepare.bindString(5, bundle.status);
        prepare.bindString(6, bundle.fromSearch);
        prepare.bindString(7, bundle.isHotnew);
        prepare.bindString(8, bundle.logoBig);
        prepare.bindString(9, bundle.isApproved);
        // Runs as a single statement with no transaction started here, so each call commits on its
        // own.
        prepare.execute();
    }

    public void insertBundles(ArrayList<BundleInfo> bundles) {
        // The whole batch runs in one transaction, so the rows are committed together at
        // endTransaction rather than one by one as with repeated insertBundle calls.
        db.beginTransaction();
        // Compiled once and reused for every bundle. Each pass rebinds all nine slots, and
        // clearBindings then resets them so no value from one bundle carries over to the next.
        SQLiteStatement stmt = db.compileStatement("REPLACE INTO bundles(id, name, description, logo, status, from_search, is_hotnew, logo_big, is_approved) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);");
        for (int i = 0; i < bundles.size(); i++) {
            BundleInfo bundle = bundles.get(i);
            stmt.bindString(1, bundle.id);
            stmt.bindString(2, bundle.name);
            stmt.bindString(3, bundle.description);
            stmt.bindString(4, bundle.logo);
            stmt.bindString(5, bundle.status);
            stmt.bindString(6, bundle.fromSearch);
            stmt.bindString(7, bundle.isHotnew);
            stmt.bindString(8, bundle.logoBig);
            stmt.bindString(9, bundle.isApproved);
            // The row id returned by executeInsert is not used.
            stmt.executeInsert();
            stmt.clearBindings();
        }
        // endTransaction commits only because setTransactionSuccessful ran first; without this
        // call the inserts would be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Closing the helper also closes the database opened in open(), so after a batch insert
        // the caller must call open() again before using this DAO.
        dbHelper.close();

    }

    /**
     * limit and offset are strings spliced into the SQL text. Both must be non-null because equals
     * is called on them, and an empty pair selects the unpaged branch.
     */
    public ArrayList<BundleInfo> getBundles(String limit, String offset) {
        ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();
        String myQuery = "";
        // Without limit and offset only bundles that did not come from a search are returned
        if (limit.equals("") && offset.equals(""))
            myQuery = "select * from bundles where from_search ='0';";
        else if (offset.equals("0")) {
            // Offset "0" is left out of the SQL: limit "20" gives LIMIT 20, the first page in name
            // order. The paged branches, unlike the empty-argument one, do not filter on
            // from_search.
            myQuery = "select * from bundles ORDER BY name ASC LIMIT " + limit + ";";
        } else {
            // For example, limit "20" and offset "40" give LIMIT 20 OFFSET 40, which is rows 41 to
            // 60 in name order.
            myQuery = "select * from bundles ORDER BY name ASC LIMIT " + limit + " OFFSET " + offset + ";";
        }
        // rawQuery sits outside the try, so an error raised while preparing the query reaches the
        // caller instead of being logged.
        Cursor cursor = db.rawQuery(myQuery, null);
        // An exception while reading rows is logged, and the bundles read before it are still
        // returned.
        try {
            while (cursor.moveToNext()) {
                BundleInfo bundle = new BundleInfo();
                bundle.id = cursor.getString(cursor.getColumnIndex("id"));
                bundle.name = cursor.getString(cursor.getColumnIndex("name"));
                bundle.description = cursor.getString(cursor.getColumnIndex("description"));
                bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
                bundle.status = cursor.getString(cursor.getColumnIndex("status"));
                bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
                bundle.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
                bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
                bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
                bundles.add(bundle);
            }
        } catch (SQLiteException e) {
            Log.v("selectAllBundles SQLiteException", "" + e.getMessage());
        } catch (Exception e) {
            Log.v("Ex selectAllBundles", "" + e.getMessage());
        }
        // Reached whether the loop finished or an exception was caught, so the cursor is closed on
        // both paths.
        cursor.close();
        return bundles;
    }

    public ArrayList<BundleInfo> searchBundles(String query) {
        ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();
        String myQuery = "";
        // An empty query returns an empty list without touching the database, so an empty search
        // never lists every bundle.
        if (!query.equals(""))
            myQuery = "select * from bundles WHERE name LIKE  ? ORDER BY id";
        else
            return bundles;

        // The query is wrapped in % on both sides so it matches anywhere in the name, e.g. "sport"
        // becomes "%sport%". Any % or _ in the query also acts as a wildcard, and SQLite's LIKE
        // ignores ASCII case by default.
        Cursor cursor = db.rawQuery(myQuery, new String[]{"%" + query + "%"});
        while (cursor.moveToNext()) {
            BundleInfo bundle = new BundleInfo();
            bundle.id = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
            bundles.add(bundle);
        }
        cursor.close();
        return bundles;
    }

    public ArrayList<BundleInfo> getBundlesByServiceId(String service_id) {
        ArrayList<BundleInfo> bundles = new ArrayList<BundleInfo>();
        // Joins through bundlesservices, so a bundle appears once for each link row that carries
        // this service_id. Columns are read by name from the combined row of both tables.
        Cursor cursor = db.rawQuery("select * from bundles,bundlesservices where bundles.id=bundlesservices.bundle_id and bundlesservices.service_id=?", new String[]{service_id});
        while (cursor.moveToNext()) {
            BundleInfo bundle = new BundleInfo();
            bundle.id = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
            bundles.add(bundle);
        }
        cursor.close();
        return bundles;
    }

    // Each entry holds a bundle and its owned content
    public ArrayList<Object[]> getBundlesWithOwnedContent() {
        ArrayList<Object[]> bundleOwnedcontent = new ArrayList<Object[]>();
        // Inner join: bundles with no ownedcontent row are left out, and a bundle with three
        // ownedcontent rows yields three entries, each with its own OwnedContent.
        Cursor cursor = db.rawQuery("select * from bundles,ownedcontent where bundles.id = ownedcontent.bundle_id", null);
        while (cursor.moveToNext()) {
            BundleInfo bundle = new BundleInfo();
            bundle.id = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
            OwnedContent ownedContent = new OwnedContent();
            ownedContent.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            ownedContent.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            ownedContent.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            ownedContent.expires = cursor.getString(cursor.getColumnIndex("expires"));
            ownedContent.type = cursor.getString(cursor.getColumnIndex("type"));
            ownedContent.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            ownedContent.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            ownedContent.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            ownedContent.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            ownedContent.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            ownedContent.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            // Index 0 holds the BundleInfo and index 1 the OwnedContent, so callers must cast by
            // position.
            bundleOwnedcontent.add(new Object[]{bundle, ownedContent});
        }
        cursor.close();
        return bundleOwnedcontent;
    }

    /**
     * Same join as getBundlesWithOwnedContent, filtered by a substring match on the bundle name.
     */
    public ArrayList<Object[]> searchOwnedContent(String query) {
        ArrayList<Object[]> bundleOwnedcontent = new ArrayList<Object[]>();
        // Unlike searchBundles there is no empty check: an empty query becomes "%%", which matches
        // every non-null name, so all joined rows come back.
        Cursor cursor = db.rawQuery("select * from bundles,ownedcontent where bundles.id = ownedcontent.bundle_id and bundles.name like ?", new String[]{"%" + query + "%"});
        while (cursor.moveToNext()) {
            BundleInfo bundle = new BundleInfo();
            bundle.id = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
            OwnedContent ownedContent = new OwnedContent();
            ownedContent.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            ownedContent.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            ownedContent.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            ownedContent.expires = cursor.getString(cursor.getColumnIndex("expires"));
            ownedContent.type = cursor.getString(cursor.getColumnIndex("type"));
            ownedContent.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            ownedContent.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            ownedContent.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            ownedContent.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            ownedContent.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            ownedContent.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            bundleOwnedcontent.add(new Object[]{bundle, ownedContent});
        }
        cursor.close();
        return bundleOwnedcontent;
    }

    /**
     * Returns null when no row has this id; if several rows match, only the first is read.
     */
    public BundleInfo getBundle(String bundle_id){
        BundleInfo bundle = null;
        Cursor cursor = db.rawQuery("select * from bundles where id=?",new String[]{bundle_id});
        if (cursor.moveToNext()) {
            bundle = new BundleInfo();
            bundle.id = cursor.getString(cursor.getColumnIndex("id"));
            bundle.name = cursor.getString(cursor.getColumnIndex("name"));
            bundle.description = cursor.getString(cursor.getColumnIndex("description"));
            bundle.logo = cursor.getString(cursor.getColumnIndex("logo"));
            bundle.status = cursor.getString(cursor.getColumnIndex("status"));
            bundle.fromSearch = cursor.getString(cursor.getColumnIndex("from_search"));
            bundle.isHotnew = cursor.getString(cursor.getColumnIndex("is_hotnew"));
            bundle.logoBig = cursor.getString(cursor.getColumnIndex("logo_big"));
            bundle.isApproved = cursor.getString(cursor.getColumnIndex("is_approved"));
        }
        cursor.close();
        return bundle;
    }

    /**
     * Changes the status of the bundle with this id. An unknown id changes no row and raises no
     * error.
     */
    public void setStatus(String bundle_id, String status) {
        String sql = "update bundles set status= ? where id=?";
        db.execSQL(sql, new String[] {status, bundle_id});
    }
    /**
     * Runs the same update as setStatus, with the same argument order.
     */
    public void setStatusById(String id, String status) {
        String sql = "update bundles set status= ? where id=?";
        db.execSQL(sql, new String[] {status, id});
    }

    /**
     * Removes every row from bundles. The statement names no other table, so joins from
     * bundlesservices or ownedcontent then find no bundle to match.
     */
    public void deleteAll() {
        String sql = "DELETE FROM bundles";
        db.execSQL(sql);
    }

    /**
     * Removes the bundle with this id; an unknown id removes nothing.
     */
    public void deleteById(String id) {
        String sql = "DELETE FROM bundles where id=?";
        db.execSQL(sql, new String[]{id});
    }

    /**
     * Same update as setStatus, with the status fixed to 'unlocked'.
     */
    public void unlock(String id) {
        String sql = "update bundles set status='unlocked' where id=?";
        db.execSQL(sql, new String[]{id});
    }
}
