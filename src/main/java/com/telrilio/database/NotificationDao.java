/*
 * Persists notifications in the notifications table and reads them back, with helpers that flag
 * them as read. open() must run first: it builds a DatabaseHelper and holds its writable database
 * in db, which every later call uses, and close() releases both. Each read copies the twelve
 * columns by name into a new NotificationItem, and the two list queries log key fields of each
 * row. The popup query returns at most five unread popup rows, and the mark-read updates, keyed by
 * id, object, or object plus service, set is_read to '1' so those rows drop out of that query.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import com.telrilio.database.DatabaseHelper;
import model.NotificationItem;

import java.util.ArrayList;

public class NotificationDao {

    Context 			context;
    DatabaseHelper 		dbHelper;
    /**
     * Null until open() runs, so every other method requires open() first.
     */
    SQLiteDatabase 		db;

    public NotificationDao(Context context){
        this.context = context;
    }
    /**
     * Closes the handle and then the helper; before open() both are null and this throws
     * NullPointerException.
     */
    public void close(){
        db.close();
        dbHelper.close();
    }

    public void open() {
        dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
        db = dbHelper.getWritableDatabase();
    }
    public void insertNotification(NotificationItem notification){
        // REPLACE overwrites any row that clashes on a unique or primary key, so storing a
        // notification again with the same key resets its is_read to whatever this item carries.
        // All twelve fields must be non-null, because bindString rejects null.
        SQLiteStatement prepare = db.compileStatement("REPLACE INTO notifications(id, object, message, title, type, logo, service_id, service_type, time, is_read, is_popup, is_trial) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
        prepare.bindString(1, notification.id);
        prepare.bindString(2, notification.object);
        prepare.bindString(3, notification.message);
        prepare.bindString(4, notification.title);
        prepare.bindString(5, notification.type);
        prepare.bindString(6, notification.logo);
        prepare.bindString(7, notification.serviceId);
        prepare.bindString(8, notification.serviceType);
        prepare.bindString(9, notification.time);
        prepare.bindString(10, notification.isRead);
        prepare.bindString(11, notification.isPopup);
        prepare.bindString(12, notification.isTrial);
        // Runs once with no transaction started here, so each call commits on its own.
        prepare.execute();
    }
    public ArrayList<NotificationItem> getAllNotifications(){
        ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
        // No filter and no ORDER BY: returns read and unread rows, in whatever order SQLite yields
        // them.
        Cursor cursor = db.rawQuery("SELECT * FROM notifications", null);
        while (cursor.moveToNext()) {
            NotificationItem notification = new NotificationItem();
            notification.id = cursor.getString(cursor.getColumnIndex("id"));
            notification.message = cursor.getString(cursor.getColumnIndex("message"));
            notification.title = cursor.getString(cursor.getColumnIndex("title"));
            notification.type = cursor.getString(cursor.getColumnIndex("type"));
            notification.logo = cursor.getString(cursor.getColumnIndex("logo"));
            notification.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            notification.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            notification.object = cursor.getString(cursor.getColumnIndex("object"));
            notification.time = cursor.getString(cursor.getColumnIndex("time"));
            notification.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
            notification.isPopup = cursor.getString(cursor.getColumnIndex("is_popup"));
            notification.isTrial = cursor.getString(cursor.getColumnIndex("is_trial"));

            // Logs at verbose level for every row, including message and title text.
            Log.v("selectAllNotifications", "not.id: "+notification.id+" not.message: "+notification.message+" not.title: "+notification.title+" not.service_type: "+notification.serviceType+" not.logo: "+notification.logo+" not.service_id: "+notification.serviceId);
            notifications.add(notification);
        }
        cursor.close();
        return notifications;
    }
    public ArrayList<NotificationItem> getPopupNotifications(){
        ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
        // Only unread popups, newest first by time and capped at five: with seven such rows, the
        // five with the largest time values are returned. time is compared as stored, so if it is
        // text the order is lexical.
        Cursor cursor = db.rawQuery("SELECT * FROM notifications where is_popup='1' and is_read='0' Order BY time DESC Limit 5", null);
        while (cursor.moveToNext()) {
            NotificationItem notification = new NotificationItem();
            notification.id = cursor.getString(cursor.getColumnIndex("id"));
            notification.message = cursor.getString(cursor.getColumnIndex("message"));
            notification.title = cursor.getString(cursor.getColumnIndex("title"));
            notification.type = cursor.getString(cursor.getColumnIndex("type"));
            notification.logo = cursor.getString(cursor.getColumnIndex("logo"));
            notification.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            notification.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            notification.object = cursor.getString(cursor.getColumnIndex("object"));
            notification.time = cursor.getString(cursor.getColumnIndex("time"));
            notification.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
            notification.isPopup = cursor.getString(cursor.getColumnIndex("is_popup"));
            notification.isTrial = cursor.getString(cursor.getColumnIndex("is_trial"));

            // Uses the same log tag as getAllNotifications, with is_popup added.
            Log.v("selectAllNotifications", "not.id: "+notification.id+" not.message: "+notification.message+" not.title: "+notification.title+" not.service_type: "+notification.serviceType+" not.logo: "+notification.logo+" not.service_id: "+notification.serviceId+" is_popup "+notification.isPopup);
            notifications.add(notification);
        }
        cursor.close();
        return notifications;
    }
    public NotificationItem getNotification(String id){
        NotificationItem notification = null;
        Cursor cursor = db.rawQuery("SELECT * FROM notifications where id=?", new String[] { id });
        // Returns null when no row has this id; only the first matching row is read.
        if (cursor.moveToNext()) {
            notification = new NotificationItem();
            notification.id = cursor.getString(cursor.getColumnIndex("id"));
            notification.message = cursor.getString(cursor.getColumnIndex("message"));
            notification.title = cursor.getString(cursor.getColumnIndex("title"));
            notification.type = cursor.getString(cursor.getColumnIndex("type"));
            notification.logo = cursor.getString(cursor.getColumnIndex("logo"));
            notification.serviceId = cursor.getString(cursor.getColumnIndex("service_id"));
            notification.serviceType = cursor.getString(cursor.getColumnIndex("service_type"));
            notification.object = cursor.getString(cursor.getColumnIndex("object"));
            notification.time = cursor.getString(cursor.getColumnIndex("time"));
            notification.isRead = cursor.getString(cursor.getColumnIndex("is_read"));
            notification.isPopup = cursor.getString(cursor.getColumnIndex("is_popup"));
            notification.isTrial = cursor.getString(cursor.getColumnIndex("is_trial"));
        }
        cursor.close();
        return notification;
    }

    /**
     * Only notification.id is used. The passed object's isRead field is not updated, so callers
     * holding it still see the old value.
     */
    public void markAsRead(NotificationItem notification){
        String sql = "Update notifications set is_read = '1'  WHERE id =?";
        db.execSQL(sql, new String[] {notification.id});
    }

    /**
     * Removes every notification, read or not.
     */
    public void deleteAll(){
        String sql = "DELETE FROM notifications";
        db.execSQL(sql);
    }

    /**
     * Marks every notification whose object matches, which may be many rows at once.
     */
    public void markReadByObject(String obj) {
        String sql = "Update notifications set is_read='1' where object=?";
        db.execSQL(sql, new String[]{obj});
    }

    /**
     * Same update as markAsRead, taking the id directly instead of an item.
     */
    public void markReadById(String id) {
        String sql = "Update notifications set is_read='1' where id=?";
        db.execSQL(sql, new String[]{id});
    }

    /**
     * Both values must match, so rows with the same object under another service_id stay unread.
     */
    public void markReadByObjectAndService(String obj, String service_id) {
        String sql = "Update notifications set is_read='1' where object=? and service_id=?";
        db.execSQL(sql, new String[]{obj, service_id});
    }
}
