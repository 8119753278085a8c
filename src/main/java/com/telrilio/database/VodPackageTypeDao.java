/*
 * Reads and writes rows of the vodpackagestypes table, each storing a package id, a user id, a
 * type, and quantity and remaining counts, all as text. Callers construct it, call open() to get a
 * writable database from DatabaseHelper, use the insert, query and delete methods, and end with
 * close(); replaceAll closes the helper itself. Rows with an empty package_user_id are those
 * without a user, and the queries and deletes split on that column.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;
import model.PackageTypeModel;

import java.util.ArrayList;

/**
 * Vod Package Type Dao
 * @Description TO Create / Read / Delete package types from / to database
 *              Database Table Name = vodpackagestypes
 */
public class VodPackageTypeDao {

    DatabaseHelper dbHelper;
    Context context;
    /**
     * Null until open() runs; every method other than the constructor and open() depends on it.
     */
    SQLiteDatabase database;
    public VodPackageTypeDao(Context ctx)
    {
        context = ctx;
    }
    public void close(){
        database.close();
        dbHelper.close();
    }
    /**
     * A new helper is created on each call, so open() gives a usable handle again after close() or
     * replaceAll.
     */
    public void open(){
        dbHelper = new DatabaseHelper(context,AppConfig.DB_NAME,null,AppConfig.DB_VERSION);
        database = dbHelper.getWritableDatabase();
    }
    /**
     * Plain INSERT of one row, so a constraint clash throws; bindString rejects null, so all five
     * fields must be set.
     */
    public void insert(PackageTypeModel typeModel){
        String query = "INSERT INTO vodpackagestypes(package_id, package_user_id, package_type, package_vod_quantity, package_vod_remaining) " +
                "VALUES (?, ?, ?, ?, ?);";
        SQLiteStatement statement = database.compileStatement(query);

        statement.bindString(1, typeModel.packageId);
        statement.bindString(2, typeModel.packageUserId);
        statement.bindString(3, typeModel.type);
        statement.bindString(4, typeModel.vodQuantity);
        statement.bindString(5, typeModel.vodRemaining);

        statement.execute();
    }

    /**
     * Insert packages using bulk insert
     */
    public void replaceAll(ArrayList<PackageTypeModel> typeSet){
        // One transaction covers the whole list, so an exception on any element rolls back every
        // row written by this call.
        database.beginTransaction();
        try {

        // REPLACE overwrites an existing row that conflicts on a unique constraint instead of
        // failing.
        String query = "REPLACE INTO vodpackagestypes(package_id, package_user_id, package_type, package_vod_quantity, package_vod_remaining) " +
                "VALUES (?, ?, ?, ?, ?);";
        SQLiteStatement statement = database.compileStatement(query);

        for (int i=0;i<typeSet.size();i++){

            PackageTypeModel typeModel = typeSet.get(i);

            statement.bindString(1, typeModel.packageId);
            statement.bindString(2, typeModel.packageUserId);
            statement.bindString(3, typeModel.type);
            statement.bindString(4, typeModel.vodQuantity);
            statement.bindString(5, typeModel.vodRemaining);

            statement.executeInsert();
            statement.clearBindings();
        }

        database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        // Reached only if nothing was thrown; closing the helper also closes its database, so
        // open() must run again before this object is reused.
        dbHelper.close();
    }

    /**
     * Retreive user package types with remaining VODs by packageId and type
     */
    public ArrayList<PackageTypeModel> getByPackageIdAndType(String packageId, String type){

        ArrayList<PackageTypeModel> typeSet = new ArrayList<PackageTypeModel>();

        // Keeps rows of this package and type that have a user and whose remaining count is not
        // the text '0'.
        String query = "SELECT * FROM vodpackagestypes where package_id=? and package_type=? and package_user_id<>'' and package_vod_remaining<>'0'";

        Cursor cursor = database.rawQuery(query,new String[]{packageId,type});
        while (cursor.moveToNext()){
            PackageTypeModel typeModel = new PackageTypeModel();
            typeModel.packageId =       cursor.getString(cursor.getColumnIndex("package_id"));
            typeModel.packageUserId =   cursor.getString(cursor.getColumnIndex("package_user_id"));
            typeModel.type =            cursor.getString(cursor.getColumnIndex("package_type"));
            typeModel.vodQuantity =     cursor.getString(cursor.getColumnIndex("package_vod_quantity"));
            typeModel.vodRemaining =    cursor.getString(cursor.getColumnIndex("package_vod_remaining"));

            typeSet.add(typeModel);
        }
        cursor.close();

        return typeSet;
    }

    /**
     * Fetch all package types from database
     */
    public ArrayList<PackageTypeModel> getAllTypes(){

        ArrayList<PackageTypeModel> typeSet = new ArrayList<PackageTypeModel>();

        String query = "SELECT * FROM vodpackagestypes";

        Cursor cursor = database.rawQuery(query,null);
        while (cursor.moveToNext()){
            PackageTypeModel typeModel = new PackageTypeModel();
            typeModel.packageId =       cursor.getString(cursor.getColumnIndex("package_id"));
            typeModel.packageUserId =   cursor.getString(cursor.getColumnIndex("package_user_id"));
            typeModel.type =            cursor.getString(cursor.getColumnIndex("package_type"));
            typeModel.vodQuantity =     cursor.getString(cursor.getColumnIndex("package_vod_quantity"));
            typeModel.vodRemaining =    cursor.getString(cursor.getColumnIndex("package_vod_remaining"));

            typeSet.add(typeModel);
        }
        cursor.close();

        return typeSet;
    }

    /**
     * Fetch common package types (without a user) by packageId
     */
    public ArrayList<PackageTypeModel> getTypesByPackageIdWithoutUser(String packageId){
        ArrayList<PackageTypeModel> typeSet = new ArrayList<PackageTypeModel>();

        // Selects only rows whose package_user_id is the empty string, leaving out rows stored
        // under a user.
        String query = "SELECT * FROM vodpackagestypes where package_id=? and package_user_id=''";

        Cursor cursor = database.rawQuery(query,new String[]{packageId});
        while (cursor.moveToNext()){
            PackageTypeModel typeModel = new PackageTypeModel();
            typeModel.packageId =       cursor.getString(cursor.getColumnIndex("package_id"));
            typeModel.packageUserId =   cursor.getString(cursor.getColumnIndex("package_user_id"));
            typeModel.type =            cursor.getString(cursor.getColumnIndex("package_type"));
            typeModel.vodQuantity =     cursor.getString(cursor.getColumnIndex("package_vod_quantity"));
            typeModel.vodRemaining =    cursor.getString(cursor.getColumnIndex("package_vod_remaining"));

            typeSet.add(typeModel);
        }
        cursor.close();

        return typeSet;
    }

    /**
     * Removes every row with a non-empty user id and keeps the rows without a user.
     */
    public void deleteUserTypes(){
        String query = "DELETE FROM vodpackagestypes where package_user_id <> ''";
        database.execSQL(query);
    }

    public void deleteAll(){
        String query = "DELETE FROM vodpackagestypes";
        database.execSQL(query);
    }

    /**
     * Deletes this package's rows both with and without a user.
     */
    public void deleteByPackageId(String packageId){
        String query = "DELETE FROM vodpackagestypes WHERE package_id=?";
        database.execSQL(query, new String[]{packageId});
    }
}
