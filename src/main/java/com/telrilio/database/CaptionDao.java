/*
 * Stores and lists caption rows (id, language, video_id) in the captions table, using the same
 * open()/close() pattern as the other DAOs: open() must run first to set the database field.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import model.Caption;

import java.util.ArrayList;

public class CaptionDao {

	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public CaptionDao(Context context) {
		super();
		this.context = context;
	}
	
	public void close(){
		database.close();
		dbHelper.close();
	}
	public void open(){
		dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
		database = dbHelper.getWritableDatabase();
	}
	
	public ArrayList<Caption> getByVideoId(String id){
		ArrayList<Caption> result = new ArrayList<>();
		String sql = "SELECT * FROM captions where video_id=? ";
		
		// Only the query text is logged, not the bound video id.
		Log.v("sqlCaptions", sql);
		
		Cursor cursor = database.rawQuery(sql, new String[]{id});
		while(cursor.moveToNext()){
			Caption caption = new Caption();
			caption.videoId = cursor.getString(cursor.getColumnIndex("video_id"));
			caption.id =  cursor.getString(cursor.getColumnIndex("id"));
			caption.language = cursor.getString(cursor.getColumnIndex("language"));
			result.add(caption);
		}
		
		cursor.close();
		return result;
	}
	
	public void save(Caption caption){
		// The captions table has no primary key or unique constraint, so REPLACE never finds a
		// conflict and each call adds a row; saving one caption twice makes two rows.
		String sql = "REPLACE INTO captions(id, language, video_id) VALUES (?, ?, ?);";
		database.execSQL(sql, new String[]{caption.id, caption.language, caption.videoId});
	}
	
	public void deleteAll(){
		database.execSQL("DELETE FROM captions");
	}

}
