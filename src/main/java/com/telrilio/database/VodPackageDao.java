/*
 * Stores and reads package rows in the vodpackages table of the app's SQLite database, using a
 * DatabaseHelper built from AppConfig.DB_NAME and AppConfig.DB_VERSION. A caller constructs the
 * object, calls open() to get a writable database, runs inserts, queries or deletes, and finishes
 * with close(); replaceAll closes the helper on its own. Each read turns a cursor row into a
 * PackageItem, then runs a second query against vodpackagestypes and copies the matching type rows
 * into item.types. Rows with an empty package_user_id are the ones without a user, and several
 * queries split packages on that column and on package_is_purchased.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;
import model.OwnedContent;
import model.PackageItem;
import model.PackageTypeModel;

import java.util.ArrayList;

/**
 * Only the context is kept at construction; no database work is possible until open() has filled
 * dbHelper and database.
 */
public class VodPackageDao {

    /**
     * Created in open() and closed both by close() and at the end of replaceAll.
     */
    DatabaseHelper dbHelper;
    Context context;
    /**
     * Writable handle taken from dbHelper; it stays null until open() runs, and every query and
     * update method goes through it.
     */
    SQLiteDatabase database;
    public VodPackageDao(Context ctx)
    {
        context = ctx;
    }
    /**
     * Requires a prior open(), since both fields are null before it; the database handle is closed
     * before the helper that produced it.
     */
    public void close(){
        database.close();
        dbHelper.close();
    }
    /**
     * A new helper is built on each call, so calling open() again after close() or replaceAll
     * gives this object a fresh writable handle.
     */
    public void open(){
        dbHelper = new DatabaseHelper(context,AppConfig.DB_NAME,null,AppConfig.DB_VERSION);
        database = dbHelper.getWritableDatabase();
    }
    /**
     * Adds one row with a plain INSERT, so a row that breaks a table constraint makes execute()
     * throw instead of replacing anything. All nine fields are bound as text, and
     * SQLiteStatement.bindString rejects null with an IllegalArgumentException, so every field of
     * package_item must be set.
     */
    public void insert(PackageItem package_item){
        String query = "INSERT INTO vodpackages(package_id, package_user_id, package_label, " +
                "package_price, package_is_purchased, package_purchase_date, " +
                "package_duration, orderid_fk, one_time) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
        SQLiteStatement statement = database.compileStatement(query);

        statement.bindString(1, package_item.packageId);
        statement.bindString(2, package_item.packageUserId);
        statement.bindString(3, package_item.label);
        statement.bindString(4, package_item.price);
        statement.bindString(5, package_item.isPurchased);
        statement.bindString(6, package_item.purchaseDate);
        statement.bindString(7, package_item.duration);
        statement.bindString(8, package_item.orderidFk);
        statement.bindString(9, package_item.oneTime);

        statement.execute();
    }

    /**
     * bulk insert by using replace
     */
    public void replaceAll(ArrayList<PackageItem> PackageSet){
        // All rows are written inside one transaction: if any bind or insert throws, the finally
        // block ends the transaction without it being marked successful, and every row written by
        // this call is rolled back.
        database.beginTransaction();
        try {

        // REPLACE deletes any existing row that conflicts on a unique constraint and inserts the
        // new one, so syncing the same packages again overwrites them rather than failing.
        String query =    "REPLACE INTO vodpackages(package_id, package_user_id, package_label, " +
                "package_price, package_is_purchased, package_purchase_date, " +
                "package_duration, orderid_fk, one_time) " +
                "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?);";
        // Compiled once and reused for every element; parameter indexes 1 to 9 follow the column
        // order written in the query.
        SQLiteStatement statement = database.compileStatement(query);

        for(int i=0;i<PackageSet.size();i++){
            PackageItem package_item = PackageSet.get(i);

            statement.bindString(1, package_item.packageId);
            statement.bindString(2, package_item.packageUserId);
            statement.bindString(3, package_item.label);
            statement.bindString(4, package_item.price);
            statement.bindString(5, package_item.isPurchased);
            statement.bindString(6, package_item.purchaseDate);
            statement.bindString(7, package_item.duration);
            statement.bindString(8, package_item.orderidFk);
            statement.bindString(9, package_item.oneTime);

            statement.executeInsert();
            // Resets all nine bindings so nothing from this element carries over to the next one.
            statement.clearBindings();

        }

        // Marks the transaction for commit; endTransaction in the finally block then commits it.
        // An empty list still reaches here and commits an empty transaction.
        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Reached only when no exception escaped the loop. Closing the helper also closes the
        // database it handed out, so open() must be called again before this object is used
        // further.
        dbHelper.close();
    }

    /**
     * Return Package models as array list
     * return value = array list of Object[][2] -> {packageItem , OwnedContent}
     */
    @SuppressWarnings("null")
    public ArrayList<Object[]> getPackagesWithContent(){

        // Each element is a two-slot array: index 0 holds the PackageItem and index 1 the
        // OwnedContent read from the same joined row.
        ArrayList<Object[]> packageset = new ArrayList<Object[]>();
        // The inner join keeps a package only when an ownedcontent row matches both its package_id
        // and its orderid_fk, so packages without owned content are absent from the result. The
        // purchased filter sits inside an SQL comment and takes no part in the query.
        String query = "select * from vodpackages,ownedcontent where vodpackages.package_id=ownedcontent.package_id " +
                "AND vodpackages.orderid_fk=ownedcontent.orderid " +
                "/*AND vodpackages.package_is_purchased='1'*/";
        Cursor cursor = database.rawQuery(query, null);
        PackageItem item=null;
        while (cursor.moveToNext()){

            item = new PackageItem();
            // package_id exists in both tables, but the join condition makes both copies equal in
            // every row, so it does not matter which one the lookup finds.
            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            // one_time exists in both tables; this lookup and the one for ownedContent.oneTime use
            // the same name, so both fields receive the same column's value.
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            ArrayList<PackageTypeModel> typeList = new ArrayList<PackageTypeModel>();
            // Type rows are matched on package_user_id rather than package_id, so the item gets
            // the rows stored under its own user id.
            Cursor typeCursor = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_user_id=?",
                                            new String[] {item.packageUserId});

            while(typeCursor.moveToNext()){
                PackageTypeModel type = new PackageTypeModel();
                type.packageId = typeCursor.getString(typeCursor.getColumnIndex("package_id"));
                type.packageUserId = typeCursor.getString(typeCursor.getColumnIndex("package_user_id"));
                type.type = typeCursor.getString(typeCursor.getColumnIndex("package_type"));
                type.vodQuantity = typeCursor.getString(typeCursor.getColumnIndex("package_vod_quantity"));
                type.vodRemaining = typeCursor.getString(typeCursor.getColumnIndex("package_vod_remaining"));

                typeList.add(type);
            }
            // The nested cursor is closed on each pass of the outer loop, before the next package
            // row is read.
            typeCursor.close();
            item.types.addAll(typeList);

            // Built from the ownedcontent columns of the same joined row that produced item.
            OwnedContent ownedContent = new OwnedContent();
            ownedContent.bundleId = cursor.getString(cursor.getColumnIndex("bundle_id"));
            ownedContent.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            ownedContent.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            ownedContent.objectName = cursor.getString(cursor.getColumnIndex("object_name"));
            ownedContent.expires = cursor.getString(cursor.getColumnIndex("expires"));
            ownedContent.type = cursor.getString(cursor.getColumnIndex("type"));
            ownedContent.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            ownedContent.isRenew = cursor.getString(cursor.getColumnIndex("is_renew"));
            ownedContent.orderId = cursor.getString(cursor.getColumnIndex("orderid"));
            ownedContent.disconnectTime = cursor.getString(cursor.getColumnIndex("disconnect_time"));
            ownedContent.isDisconnect = cursor.getString(cursor.getColumnIndex("is_disconnect"));
            ownedContent.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            // The pair is kept as a plain Object array, so callers cast index 0 to PackageItem and
            // index 1 to OwnedContent.
            Object[] result = {item,ownedContent};
            packageset.add(result);
        }
        cursor.close();
        return packageset;
    }

    /**
     * Get Purchased Package By Type
     * @return List of package item (vodpackages) joined with vodpackagestypes table by type
     */
    @SuppressWarnings("null")
    public ArrayList<PackageItem> getPurchasedPackagesByType(String type){

    	// Collects purchased packages whose user still has some of the requested type left.
    	ArrayList<PackageItem> packageset = new ArrayList<PackageItem>();
        // The join is on package_user_id and keeps only purchased packages with a type row of the
        // requested type; the result has one cursor row per matching type row, so one package can
        // be added more than once when its user has several such rows.
        String query = "SELECT * FROM vodpackages,vodpackagestypes " +
        		"WHERE vodpackages.package_user_id=vodpackagestypes.package_user_id and " +
        		"vodpackagestypes.package_type=? and vodpackages.package_is_purchased='1'";
        Cursor cursor = database.rawQuery(query, new String[] {type});
        PackageItem item=null;
        while (cursor.moveToNext()){

            item = new PackageItem();
            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            
            ArrayList<PackageTypeModel> typeList = new ArrayList<PackageTypeModel>();
            // Reloads every type row of this user, including rows of other types, and attaches
            // them all to item.types whether or not they decide the filter below.
            Cursor typeCursor = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_user_id=?",
                                            new String[] {item.packageUserId});
			// The item starts out excluded and is kept only if at least one of its type rows
			// qualifies.
			boolean remove = true;
            while(typeCursor.moveToNext()){
                PackageTypeModel model = new PackageTypeModel();
                model.packageId = typeCursor.getString(typeCursor.getColumnIndex("package_id"));
                model.packageUserId = typeCursor.getString(typeCursor.getColumnIndex("package_user_id"));
                model.type = typeCursor.getString(typeCursor.getColumnIndex("package_type"));
                model.vodQuantity = typeCursor.getString(typeCursor.getColumnIndex("package_vod_quantity"));
                model.vodRemaining = typeCursor.getString(typeCursor.getColumnIndex("package_vod_remaining"));
                
				if (type != null ) {
					// A row qualifies when its type equals the requested one and its remaining
					// count is not exactly the text "0"; the test is a string comparison, so "5"
					// qualifies and "0" does not.
					if (type.equals(model.type) && !model.vodRemaining.equals("0")) {
						remove = false;
					}
				} else {
					remove = false;
				}

                typeList.add(model);
            }
            typeCursor.close();
            item.types.addAll(typeList);
            // Drops items whose matching type rows all show "0" remaining, even though the SQL
            // join selected them.
            if (remove == false) {
            	packageset.add(item);
            }
            packageset.size();
        }
        return packageset;
    }
    
    /**
     * Get Packages with type and with minimum quantity
     * @param type ( Now just purchased package)
     * @return List of package item (vodpackages) joined with vodpackagestypes table by type
     */
    @SuppressWarnings("null")
    public ArrayList<PackageItem> getPackagesByTypeAndMinQuantity(String type){

    	// Applies the same remaining-count filter as getPurchasedPackagesByType, plus a lower
    	// bound on package_vod_quantity in the SQL.
    	ArrayList<PackageItem> packageset = new ArrayList<PackageItem>();
        // AppConfig.MAX_RESULTS is concatenated into the SQL text as the minimum quantity, while
        // type is bound as a parameter.
        String query = "SELECT * FROM vodpackages,vodpackagestypes " +
        		"WHERE vodpackages.package_user_id=vodpackagestypes.package_user_id and " +
        		"vodpackagestypes.package_type=? and vodpackagestypes.package_vod_quantity>="+AppConfig.MAX_RESULTS+" " +
  "and vodpackages.package_is_purchased='1'";
        Cursor cursor = database.rawQuery(query, new String[] {type});
        PackageItem item=null;
        while (cursor.moveToNext()){

            item = new PackageItem();
            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            
            ArrayList<PackageTypeModel> typeList = new ArrayList<PackageTypeModel>();
            // All of the user's type rows are attached to the item, not only those of the
            // requested type.
            Cursor typeCursor = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_user_id=?",
                                            new String[] {item.packageUserId});
			boolean remove = true;
            while(typeCursor.moveToNext()){
                PackageTypeModel model = new PackageTypeModel();
                model.packageId = typeCursor.getString(typeCursor.getColumnIndex("package_id"));
                model.packageUserId = typeCursor.getString(typeCursor.getColumnIndex("package_user_id"));
                model.type = typeCursor.getString(typeCursor.getColumnIndex("package_type"));
                model.vodQuantity = typeCursor.getString(typeCursor.getColumnIndex("package_vod_quantity"));
                model.vodRemaining = typeCursor.getString(typeCursor.getColumnIndex("package_vod_remaining"));
                
				if (type != null ) {
					// As in getPurchasedPackagesByType, the item is kept only if one of its user's
					// rows has the requested type and a remaining count other than the text "0".
					if (type.equals(model.type) && !model.vodRemaining.equals("0")) {
						remove = false;
					}
				} else {
					remove = false;
				}

                typeList.add(model);
            }
            typeCursor.close();
            item.types.addAll(typeList);
            if (remove == false) {
            	packageset.add(item);
            }
            packageset.size();
        }
        return packageset;
    }

    /**
     * @return List of unpurchased packages
     */
    public ArrayList<PackageItem> getUnpurchasedPackagesByType(String type){

        ArrayList<PackageItem> packageset = new ArrayList<PackageItem>();
        // Selects unpurchased packages without a user that have at least one user-less type row of
        // the requested type; the IN subquery yields each package row at most once, however many
        // type rows match.
        String query = "SELECT * FROM vodpackages WHERE " +
                "package_is_purchased='0' AND package_user_id='' AND " +
                "vodpackages.package_id IN ( " +
                "SELECT package_id FROM vodpackagestypes WHERE " +
                "vodpackagestypes.package_type=? AND package_user_id='')";

        // String.valueOf turns a null type into the text "null", so a null argument matches only
        // rows storing that literal rather than causing an exception from a null bind argument.
        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(type)});
        while (cursor.moveToNext()){

            PackageItem item = new PackageItem();
            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));

            ArrayList<PackageTypeModel> typeList = new ArrayList<PackageTypeModel>();
            // Attaches only the user-less type rows of this package, matched by package_id, which
            // mirrors the filter in the subquery above.
            Cursor typeCursor = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_id=? AND package_user_id=''",
                                            new String[] {item.packageId});

            while(typeCursor.moveToNext()){
                PackageTypeModel model = new PackageTypeModel();
                model.packageId = typeCursor.getString(typeCursor.getColumnIndex("package_id"));
                model.packageUserId = typeCursor.getString(typeCursor.getColumnIndex("package_user_id"));
                model.type = typeCursor.getString(typeCursor.getColumnIndex("package_type"));
                model.vodQuantity = typeCursor.getString(typeCursor.getColumnIndex("package_vod_quantity"));
                model.vodRemaining = typeCursor.getString(typeCursor.getColumnIndex("package_vod_remaining"));
                typeList.add(model);
            }
            typeCursor.close();
            item.types.addAll(typeList);
            packageset.add(item);
        }

        return packageset;
    }

    @SuppressWarnings("null")
    public ArrayList<PackageItem> getAllPackages(){

    	// Returns every row of vodpackages, purchased or not, each carrying all type rows that
    	// share its package_id, with or without a user.
    	ArrayList<PackageItem> packageset = new ArrayList<PackageItem>();
        String query = "SELECT * FROM vodpackages";
        Cursor cursor = database.rawQuery(query, null);
        PackageItem item=null;
        while (cursor.moveToNext()){

            item = new PackageItem();
            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            
            ArrayList<PackageTypeModel> typeList = new ArrayList<PackageTypeModel>();
            Cursor typeCursor = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_id=?",
                                            new String[] {item.packageId});
            while(typeCursor.moveToNext()){
                PackageTypeModel type = new PackageTypeModel();
                type.packageId = typeCursor.getString(typeCursor.getColumnIndex("package_id"));
                type.packageUserId = typeCursor.getString(typeCursor.getColumnIndex("package_user_id"));
                type.type = typeCursor.getString(typeCursor.getColumnIndex("package_type"));
                type.vodQuantity = typeCursor.getString(typeCursor.getColumnIndex("package_vod_quantity"));
                type.vodRemaining = typeCursor.getString(typeCursor.getColumnIndex("package_vod_remaining"));
                
                typeList.add(type);
            }
            typeCursor.close();
            item.types.addAll(typeList);
            packageset.add(item);
        }
        return packageset;
    }
    
    @SuppressWarnings("null")
    public ArrayList<PackageItem> getPackagesByType(String type){

    	ArrayList<PackageItem> packageset = new ArrayList<PackageItem>();
        // Joined on package_id, so a package appears once for each of its type rows with the
        // requested type, regardless of purchase state or user.
        String query = "SELECT * FROM vodpackages,vodpackagestypes " +
        		"WHERE vodpackages.package_id=vodpackagestypes.package_id " +
        		"and vodpackagestypes.package_type=?";
        Cursor cursor = database.rawQuery(query, new String[] {type});
        PackageItem item=null;
        while (cursor.moveToNext()){

            item = new PackageItem();
            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            
            
            
            ArrayList<PackageTypeModel> typeList = new ArrayList<PackageTypeModel>();
            // All type rows of the package are attached, including ones whose type differs from
            // the requested one.
            Cursor typeCursor = database.rawQuery("SELECT * FROM vodpackagestypes WHERE package_id=?",
                                            new String[] {item.packageId});
            while(typeCursor.moveToNext()){
                PackageTypeModel types = new PackageTypeModel();
                types.packageId = typeCursor.getString(typeCursor.getColumnIndex("package_id"));
                types.packageUserId = typeCursor.getString(typeCursor.getColumnIndex("package_user_id"));
                types.type = typeCursor.getString(typeCursor.getColumnIndex("package_type"));
                types.vodQuantity = typeCursor.getString(typeCursor.getColumnIndex("package_vod_quantity"));
                types.vodRemaining = typeCursor.getString(typeCursor.getColumnIndex("package_vod_remaining"));
                
                typeList.add(types);
            }
            typeCursor.close();
            item.types.addAll(typeList);
            packageset.add(item);
        }
        return packageset;
    }

    /**
     * Returns the first row with this package_id, or null when none exists; unlike the list
     * queries, item.types is not filled here.
     */
    public PackageItem getPackageById(String packageId){
        // Allocated before the query; it is discarded and null is returned when the cursor is
        // empty.
        PackageItem item= new PackageItem();
        String query = "select * from vodpackages where package_id=?";
        Cursor cursor = database.rawQuery(query, new String[] {packageId});
        if(cursor.moveToNext()){

            item.packageId = cursor.getString(cursor.getColumnIndex("package_id"));
            item.packageUserId = cursor.getString(cursor.getColumnIndex("package_user_id"));
            item.label = cursor.getString(cursor.getColumnIndex("package_label"));
            item.price = cursor.getString(cursor.getColumnIndex("package_price"));
            item.isPurchased = cursor.getString(cursor.getColumnIndex("package_is_purchased"));
            item.purchaseDate = cursor.getString(cursor.getColumnIndex("package_purchase_date"));
            item.duration = cursor.getString(cursor.getColumnIndex("package_duration"));
            item.orderidFk = cursor.getString(cursor.getColumnIndex("orderid_fk"));
            item.oneTime = cursor.getString(cursor.getColumnIndex("one_time"));
            cursor.close();
            return item;
        }
        cursor.close();
        return null;

    }

    /**
     * Removes purchased rows and keeps unpurchased ones; rows in vodpackagestypes are not touched.
     */
    public void deletePurchased(){

        String query = "DELETE FROM vodpackages WHERE package_is_purchased='1'";
        database.execSQL(query);
    }

    /**
     * Empties vodpackages only; type rows remain in vodpackagestypes.
     */
    public void deleteAll(){
        String query = "DELETE FROM vodpackages";
        database.execSQL(query);
    }

    /**
     * Deletes every row carrying this package_id, whatever its user id.
     */
    public void deleteById(String packageId){
        String query = "DELETE FROM vodpackages WHERE package_id=?";
        database.execSQL(query,new String[]{packageId});
    }

    /**
     * Sets package_is_purchased to '1' on every row with this user id; rows of other users keep
     * their current value.
     */
    public void markPurchasedByUserId(String packageUserId){

        String query = "Update vodpackages set package_is_purchased ='1' WHERE package_user_id =?";
        database.execSQL(query, new String[]{packageUserId});

    }

}
