/*
 * Stores and reads video records in a local SQLite table named videos, and joins them with an
 * ownedcontent table to pair owned videos with their ownership records. open() must run before any
 * other call, because it creates the helper and the writable database that every method uses
 * through the shared db field; close() releases both. Writes build the stored video_id key by
 * joining the video's own id and its service id with an underscore. Every reader turns a row back
 * into a VideoInfo by keeping only the part of that key before the first underscore. Most queries
 * skip rows whose is_trailer column is not the text '0'.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telrilio.classes.AppConfig;

import model.OwnedContent;
import model.VideoInfo;

import java.util.ArrayList;

public class VideoDatabase {
	/**
	 * Kept only so open() can build the helper; no query reads it.
	 */
	Context context;
	/**
	 * Created by open() and closed by close() and also at the end of insertVideos, so it is null
	 * until open() runs.
	 */
	DatabaseHelper dbHelper;
	/**
	 * Shared handle behind every query and update; it stays null until open(), so calling any
	 * other method first throws a NullPointerException.
	 */
	SQLiteDatabase db;
	
	/**
	 * Only stores the context; no database is opened until open() is called.
	 */
	public VideoDatabase(Context context){
		this.context=context;
	}
	
	/**
	 * Closes the database before the helper; calling this before open() fails because both fields
	 * are still null.
	 */
	public void close(){
		db.close();
		dbHelper.close();
	}
	
	public void open(){
		// Each call builds a new helper from the configured name and version and replaces both
		// fields, so open() must follow close() before the object is reused.
		dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
		// getWritableDatabase creates or upgrades the database through the helper when needed, and
		// the returned handle serves both reads and writes in this class.
		db=dbHelper.getWritableDatabase();
	}
	
	public void deleteVideo(String video_name)
	{
		// The argument is compared with the stored video_id column, so it has to be in the joined
		// form, for example "42_7", and the row's service_id must also equal the fixed literal in
		// the statement.
		try {
			db.execSQL("DELETE FROM videos where video_id=? and service_id='111111111cw'",new String[]{video_name});
		} catch (Exception e) {
			Log.v("dddddd", e.getMessage()+"");
		}
	}
	
	//insert a video
	public void insertVideo(VideoInfo video)
	{
		//stored video_id = video_id + "_" + service_id
		SQLiteStatement stmt = db.compileStatement("REPLACE INTO videos(video_id, video_name, video_title, video_description, video_duration, logo, video_price, service_id, status, video_trailer, is_trailer, from_search, is_hotnew, fav_id, is_fav, logo_big, rating, duration, old_video_price, pk_id, is_bookmark, watched_date, is_movie) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		// With videoId "42" and serviceId "7" the stored key is "42_7", which the readers split
		// back to "42"; a videoId that itself contains an underscore, such as "a_b", is stored as
		// "a_b_7" and read back as just "a". REPLACE overwrites a row that collides on a unique
		// key instead of failing, so saving the same video again replaces the earlier row.
		stmt.bindString(1, video.videoId + "_" +video.serviceId); 
		// bindString throws IllegalArgumentException for a null value, so every VideoInfo field
		// bound here must be non-null; bind positions follow the column list order, so adding a
		// column means updating the list and every index after it.
		stmt.bindString(2, video.videoName); 
		stmt.bindString(3, video.videoTitle);
		stmt.bindString(4, video.videoDescription); 
		stmt.bindString(5, video.videoDuration); 
		stmt.bindString(6, video.logo);
		stmt.bindString(7, video.videoPrice); 
		stmt.bindString(8, video.serviceId); 
		stmt.bindString(9, video.status);
		stmt.bindString(10, video.videoTrailer); 
		stmt.bindString(11, video.isTrailer); 
		stmt.bindString(12, video.fromSearch);
		stmt.bindString(13, video.isHotnew); 
		stmt.bindString(14, video.favId); 
		stmt.bindString(15, video.isFav);
		stmt.bindString(16, video.logoBig); 
		stmt.bindString(17, video.rating); 
		stmt.bindString(18, video.duration);
		stmt.bindString(19, video.oldVideoPrice); 
		stmt.bindString(20, video.pkId); 
		stmt.bindString(21, video.isBookmark);
		// watchedDate is written here, but none of the reader methods copy watched_date back into
		// a VideoInfo.
		stmt.bindString(22, video.watchedDate); 
		stmt.bindString(23, video.isMovie); 
		// The statement runs outside any explicit transaction, so this single row is committed on
		// its own.
		stmt.execute();
	}
	
	/**
	 * Saves a whole list inside one transaction with a single compiled statement reused for every
	 * row, avoiding a separate commit per video; if any bind or insert throws,
	 * setTransactionSuccessful is skipped and endTransaction rolls back every row written by this
	 * call.
	 */
	public void insertVideos(ArrayList<VideoInfo> videos)
	{
		db.beginTransaction();
		try {
		SQLiteStatement stmt = db.compileStatement("REPLACE INTO videos(video_id, video_name, video_title, video_description, video_duration, logo, video_price, service_id, status, video_trailer, is_trailer, from_search, is_hotnew, fav_id, is_fav, logo_big, rating, duration, old_video_price, pk_id, is_bookmark, watched_date, is_movie) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
		for(int i=0;i<videos.size();i++){
			VideoInfo video = videos.get(i);
			//stored video_id = video_id + "_" + service_id
			stmt.bindString(1, video.videoId + "_" +video.serviceId); 
			stmt.bindString(2, video.videoName); 
			stmt.bindString(3, video.videoTitle);
			stmt.bindString(4, video.videoDescription);
			stmt.bindString(5, video.videoDuration); 
			stmt.bindString(6, video.logo);
			stmt.bindString(7, video.videoPrice); 
			stmt.bindString(8, video.serviceId); 
			stmt.bindString(9, video.status);
			stmt.bindString(10, video.videoTrailer); 
			stmt.bindString(11, video.isTrailer); 
			stmt.bindString(12, video.fromSearch);
			stmt.bindString(13, video.isHotnew); 
			stmt.bindString(14, video.favId); 
			stmt.bindString(15, video.isFav);
			stmt.bindString(16, video.logoBig); 
			stmt.bindString(17, video.rating); 
			stmt.bindString(18, video.duration);
			stmt.bindString(19, video.oldVideoPrice); 
			stmt.bindString(20, video.pkId); 
			stmt.bindString(21, video.isBookmark);
			stmt.bindString(22, video.watchedDate); 
			stmt.bindString(23, video.isMovie); 
			// executeInsert returns the new row id, which is ignored; clearBindings then empties
			// every slot so no value from the previous video can carry over to the next.
			stmt.executeInsert();
			stmt.clearBindings();
		}
		// Reached only when every video in the list was inserted; with an empty list the loop does
		// nothing and an empty transaction is committed.
		db.setTransactionSuccessful();
		} finally {
		db.endTransaction();
		// The helper is closed even on success, which also closes the database behind db, so
		// open() has to be called again before this object is used for anything else.
		dbHelper.close();
		}
	}
	
	//select all videos
	public ArrayList<VideoInfo> getAllVideos()
	{
		// Returns every non-trailer row in whatever order SQLite produces, since the query has no
		// ORDER BY; an empty table gives an empty list.
		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
		Cursor cursor = db.rawQuery("SELECT * FROM videos WHERE is_trailer='0'", null);
		while(cursor.moveToNext()){
			VideoInfo video=new VideoInfo();
			// split("_")[0] keeps only the text before the first underscore of the stored key,
			// undoing the joining done on insert; "42_7" becomes "42".
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			// watched_date is not read, so each VideoInfo returned here keeps the default
			// watchedDate of a new VideoInfo.
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
			result.add(video);
		}
		cursor.close();
		return result;
	}
	
	//select videos by video title
	public ArrayList<VideoInfo> searchVideosByTitle(String video_title)
	{
		// An empty title returns an empty list without touching the database, and a null title
		// throws on the equals call.
		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
		// ORDER BY video_id sorts by the stored text key, so "10_3" comes before "9_3".
		String sql="select * from videos WHERE is_trailer='0' AND video_title  LIKE ? ORDER BY video_id";
		if(!video_title.equals("")){
			// The search text is wrapped in % so it matches anywhere in the title; a % or _ in the
			// input is not escaped and acts as a LIKE wildcard, and SQLite's default LIKE ignores
			// case only for ASCII letters.
			Cursor cursor = db.rawQuery(sql, new String[]{"%" + video_title + "%"});
			while(cursor.moveToNext()){
				
			VideoInfo video=new VideoInfo();
				video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
				video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
				video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
				video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
				video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
				video.logo=cursor.getString(cursor.getColumnIndex("logo"));
				video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
				video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
				video.status=cursor.getString(cursor.getColumnIndex("status"));
				video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
				video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
				video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
				video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
				video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
				video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
				video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
				video.rating=cursor.getString(cursor.getColumnIndex("rating"));
				video.duration=cursor.getString(cursor.getColumnIndex("duration"));
				video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
				video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
				video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
				video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
				result.add(video);
			}
			cursor.close();
		}
	
		return result;
	}
	
	//get videos by service id and video title
	public ArrayList<VideoInfo> getVideosByServiceAndTitle(String video_title,String service_id)
	{
		// Like searchVideosByTitle, an empty title skips the query and returns an empty list, and
		// a null title throws.
		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
		if(!video_title.equals("")){
			// The service filter is a bound parameter, and GROUP BY video_id folds rows sharing a
			// stored key into one, so each key appears at most once in the result.
			Cursor cursor = db.rawQuery("select * from videos where videos.service_id =? And is_trailer='0' AND video_title LIKE ? group by video_id;", new String[]{service_id,String.valueOf("%" + video_title + "%")});
			while(cursor.moveToNext()){
				VideoInfo video=new VideoInfo();
				video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
				video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
				video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
				video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
				video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
				video.logo=cursor.getString(cursor.getColumnIndex("logo"));
				video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
				video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
				video.status=cursor.getString(cursor.getColumnIndex("status"));
				video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
				video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
				video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
				video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
				video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
				video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
				video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
				video.rating=cursor.getString(cursor.getColumnIndex("rating"));
				video.duration=cursor.getString(cursor.getColumnIndex("duration"));
				video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
				video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
				video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
				video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
				result.add(video);
			}
			cursor.close();
		}
		return result;
	}
	
	//select video by service id
	public ArrayList<VideoInfo> getVideosByService(String service_id)
	{
		// Unlike the title searches there is no empty-argument check; a service with no
		// non-trailer rows simply yields an empty list.
		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
		// is_trailer is compared with the text '0', so rows holding any other value, including
		// NULL, are left out.
		Cursor cursor = db.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=?", new String[]{service_id});
		while(cursor.moveToNext()){
			VideoInfo video=new VideoInfo();
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
			result.add(video);
		}
		cursor.close();
		return result;
	}
	
	//select all owned videos
	public ArrayList<Object[]> getOwnedVideos()
	{	
		// Each result entry is a two-element array with the VideoInfo at index 0 and its
		// OwnedContent at index 1, so callers must cast each element.
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		// With no GROUP BY, a video matched by two ownedcontent rows appears twice, once per
		// ownership row, and videos with no matching ownership row are left out entirely.
		Cursor cursor = db.rawQuery("select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer='0' AND ownedcontent.service_id=videos.service_id", null);
		while(cursor.moveToNext()){
			VideoInfo video=new VideoInfo();
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			// SELECT * over both tables yields two service_id columns; the join condition makes
			// them equal, so reading either one by name gives the right value for the video and
			// for the ownership record.
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
			
			// The ownership half reads its own columns from the same joined row; since both tables
			// are selected with *, any column name present in both tables resolves to a single
			// column for both objects.
			OwnedContent owc = new OwnedContent();
			owc.bundleId=cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName=cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires=cursor.getString(cursor.getColumnIndex("expires"));
			owc.type=cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType=cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId=cursor.getString(cursor.getColumnIndex("orderid"));
			owc.disconnectTime=cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect=cursor.getString(cursor.getColumnIndex("is_disconnect"));
			owc.oneTime=cursor.getString(cursor.getColumnIndex("one_time"));
			// Log.v rejects a null message, but object_name is never null in these rows because
			// the join only keeps rows where it equals a video_name.
			Log.v("owc.object_name", owc.objectName);
			Object[] pair = new Object[2];
			pair[0] = video;
			pair[1] = owc;
			
			
			result.add(pair);
		}
		cursor.close();
		return result;
	}
	
	//select unlocked owned videos by title
	public ArrayList<Object[]> searchOwnedVideos(String video_name)
	{
		// The search text is wrapped in % with no empty check, so an empty string matches every
		// title and returns all unlocked, owned, non-trailer videos, one entry per stored key.
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		// Like getOwnedVideos, this query joins videos to ownedcontent on name and service.
		// GROUP BY video_id then keeps one row per stored key, and the OwnedContent half comes
		// from whichever matching ownedcontent row SQLite picks for that group.
		String sql="select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND ownedcontent.service_id=videos.service_id AND is_trailer = '0' and videos.video_title  LIKE ? and videos.status='unlocked' group by video_id;";
		Cursor cursor = db.rawQuery(sql, new String[]{"%" + video_name + "%"});
		while(cursor.moveToNext()){
			VideoInfo video = new VideoInfo();
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));

			// Unlike getOwnedVideos, disconnect_time, is_disconnect and one_time are not read, so
			// those OwnedContent fields keep their defaults in this result.
			OwnedContent owc = new OwnedContent();
			owc.bundleId=cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName=cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires=cursor.getString(cursor.getColumnIndex("expires"));
			owc.type=cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType=cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId=cursor.getString(cursor.getColumnIndex("orderid"));
			Log.v("owc.object_name", owc.objectName);
			Object[] pair = new Object[2];
			pair[0] = video;
			pair[1] = owc;
			result.add(pair);
		}
		cursor.close();
		return result;
	}
	
	//select unlocked owned videos by video title
	public ArrayList<Object[]> searchUnlockedOwnedVideos(String video_name)
	{
		// Differs from searchOwnedVideos by joining on name alone without matching service ids, so
		// a video can pair with an ownership row from another service; GROUP BY video_id then
		// keeps one row per stored key.
		ArrayList<Object[]> result = new ArrayList<Object[]>();
		Cursor cursor = db.rawQuery("select * from videos,ownedcontent where videos.video_name= ownedcontent.object_name AND is_trailer='0'" +
				"and videos.video_title  LIKE ? and videos.status='unlocked' group by video_id;", new String[]{String.valueOf("%" + video_name + "%")});
		while(cursor.moveToNext()){
			VideoInfo video=new VideoInfo();
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			// video.serviceId and owc.serviceId are both read through the same column name, so
			// they always hold the same value even when the joined videos and ownedcontent rows
			// carry different services.
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));

			OwnedContent owc = new OwnedContent();
			owc.bundleId=cursor.getString(cursor.getColumnIndex("bundle_id"));
			owc.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			owc.objectName=cursor.getString(cursor.getColumnIndex("object_name"));
			owc.expires=cursor.getString(cursor.getColumnIndex("expires"));
			owc.type=cursor.getString(cursor.getColumnIndex("type"));
			owc.serviceType=cursor.getString(cursor.getColumnIndex("service_type"));
			owc.isRenew=cursor.getString(cursor.getColumnIndex("is_renew"));
			owc.orderId=cursor.getString(cursor.getColumnIndex("orderid"));
			owc.disconnectTime=cursor.getString(cursor.getColumnIndex("disconnect_time"));
			owc.isDisconnect=cursor.getString(cursor.getColumnIndex("is_disconnect"));
			owc.oneTime=cursor.getString(cursor.getColumnIndex("one_time"));
			Log.v("owc.object_name", owc.objectName);
			Object[] pair = new Object[2];
			pair[0] = video;
			pair[1] = owc;
			result.add(pair);
		}
		cursor.close();
		return result;
	}
	
	//select a video by video_id
	public VideoInfo getVideoById( String video_id)
	{
		// Returns null when no row matches, so callers must check before use; there is no
		// is_trailer filter, so trailer rows can be returned too.
		VideoInfo video = null;
		// The argument is matched against the stored key, so the caller passes the joined form
		// such as "42_7", not the bare id that the readers return.
		Cursor cursor = db.rawQuery("SELECT * FROM videos where video_id=?", new String[]{video_id});
		// Only the first matching row is read; moveToNext on a fresh cursor moves to that first
		// row.
		if(cursor.moveToNext()){
			video=new VideoInfo();
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
		}
		cursor.close();
		return video;
	}
	
	//select a video by video_name; an empty video when none matches
	public VideoInfo getVideoByName(String video_name)
	{
		// Starts from an empty VideoInfo, so a name with no match returns an object with default
		// fields instead of null, and a miss cannot be detected with a null check.
		VideoInfo video = new VideoInfo();
		Cursor cursor = db.rawQuery("SELECT * FROM videos where video_name=?", new String[]{video_name});
		// If several rows share the name, only the first one SQLite returns is used, and trailer
		// rows are included.
		if(cursor.moveToNext()){
			video=new VideoInfo();
			video.videoId=cursor.getString(cursor.getColumnIndex("video_id")).split("_")[0];
			video.videoName=cursor.getString(cursor.getColumnIndex("video_name"));
			video.videoTitle=cursor.getString(cursor.getColumnIndex("video_title"));
			video.videoDescription=cursor.getString(cursor.getColumnIndex("video_description"));
			video.videoDuration=cursor.getString(cursor.getColumnIndex("video_duration"));
			video.logo=cursor.getString(cursor.getColumnIndex("logo"));
			video.videoPrice=cursor.getString(cursor.getColumnIndex("video_price"));
			video.serviceId=cursor.getString(cursor.getColumnIndex("service_id"));
			video.status=cursor.getString(cursor.getColumnIndex("status"));
			video.videoTrailer=cursor.getString(cursor.getColumnIndex("video_trailer"));
			video.isTrailer=cursor.getString(cursor.getColumnIndex("is_trailer"));
			video.fromSearch=cursor.getString(cursor.getColumnIndex("from_search"));
			video.isHotnew=cursor.getString(cursor.getColumnIndex("is_hotnew"));
			video.favId=cursor.getString(cursor.getColumnIndex("fav_id"));
			video.isFav=cursor.getString(cursor.getColumnIndex("is_fav"));
			video.logoBig=cursor.getString(cursor.getColumnIndex("logo_big"));
			video.rating=cursor.getString(cursor.getColumnIndex("rating"));
			video.duration=cursor.getString(cursor.getColumnIndex("duration"));
			video.oldVideoPrice=cursor.getString(cursor.getColumnIndex("old_video_price"));
			video.pkId=cursor.getString(cursor.getColumnIndex("pk_id"));
			video.isBookmark=cursor.getString(cursor.getColumnIndex("is_bookmark"));
			video.isMovie=cursor.getString(cursor.getColumnIndex("is_movie"));
		}
		cursor.close();
		return video;
	}
	
	//get the other videos in the same service
	public ArrayList<VideoInfo> getOtherVideosInService(String service_id,String id)
	{
		// The id argument is compared with the stored key, so passing "42_7" excludes that video,
		// while passing the bare "42" excludes nothing because no stored key equals it.
		ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
		Cursor statement = db.rawQuery("SELECT * FROM videos where is_trailer='0' AND service_id=? AND video_id <> ?", new String[] {service_id, id});
		
		// Each cursor row becomes one VideoInfo filled the same way as in getAllVideos, with the
		// key split back to the bare id.
		while(statement.moveToNext()){
			VideoInfo video=new VideoInfo();
			video.videoId=statement.getString(statement.getColumnIndex("video_id")).split("_")[0];
			video.videoName=statement.getString(statement.getColumnIndex("video_name"));
			video.videoTitle=statement.getString(statement.getColumnIndex("video_title"));
			video.videoDescription=statement.getString(statement.getColumnIndex("video_description"));
			video.videoDuration=statement.getString(statement.getColumnIndex("video_duration"));
			video.logo=statement.getString(statement.getColumnIndex("logo"));
			video.videoPrice=statement.getString(statement.getColumnIndex("video_price"));
			video.serviceId=statement.getString(statement.getColumnIndex("service_id"));
			video.status=statement.getString(statement.getColumnIndex("status"));
			video.videoTrailer=statement.getString(statement.getColumnIndex("video_trailer"));
			video.isTrailer=statement.getString(statement.getColumnIndex("is_trailer"));
			video.fromSearch=statement.getString(statement.getColumnIndex("from_search"));
			video.isHotnew=statement.getString(statement.getColumnIndex("is_hotnew"));
			video.favId=statement.getString(statement.getColumnIndex("fav_id"));
			video.isFav=statement.getString(statement.getColumnIndex("is_fav"));
			video.logoBig=statement.getString(statement.getColumnIndex("logo_big"));
			video.rating=statement.getString(statement.getColumnIndex("rating"));
			video.duration=statement.getString(statement.getColumnIndex("duration"));
			video.oldVideoPrice=statement.getString(statement.getColumnIndex("old_video_price"));
			video.pkId=statement.getString(statement.getColumnIndex("pk_id"));
			video.isBookmark=statement.getString(statement.getColumnIndex("is_bookmark"));
			video.isMovie=statement.getString(statement.getColumnIndex("is_movie"));
			result.add(video);
		}
		statement.close();

		return result;
	}
	
	//get up to 6 random locked videos of the same service, excluding the given one
		public ArrayList<VideoInfo> getRandomLockedVideos(String service_id,String id)
		{
			// ORDER BY RANDOM() reshuffles on every call, so two calls usually return different
			// sets; when fewer than six locked videos match, all of them are returned.
			ArrayList<VideoInfo> result = new ArrayList<VideoInfo>();
			// The given id is excluded the same way as in getOtherVideosInService, by exact match
			// on the stored joined key.
			Cursor statement = db.rawQuery("SELECT * FROM videos where is_trailer='0' and service_id=? and status='locked' and video_id <> ?  ORDER BY RANDOM() LIMIT 6", new String[] {service_id,id});
			
			while(statement.moveToNext()){
				VideoInfo video=new VideoInfo();
				video.videoId=statement.getString(statement.getColumnIndex("video_id")).split("_")[0];
				video.videoName=statement.getString(statement.getColumnIndex("video_name"));
				video.videoTitle=statement.getString(statement.getColumnIndex("video_title"));
				video.videoDescription=statement.getString(statement.getColumnIndex("video_description"));
				video.videoDuration=statement.getString(statement.getColumnIndex("video_duration"));
				video.logo=statement.getString(statement.getColumnIndex("logo"));
				video.videoPrice=statement.getString(statement.getColumnIndex("video_price"));
				video.serviceId=statement.getString(statement.getColumnIndex("service_id"));
				video.status=statement.getString(statement.getColumnIndex("status"));
				video.videoTrailer=statement.getString(statement.getColumnIndex("video_trailer"));
				video.isTrailer=statement.getString(statement.getColumnIndex("is_trailer"));
				video.fromSearch=statement.getString(statement.getColumnIndex("from_search"));
				video.isHotnew=statement.getString(statement.getColumnIndex("is_hotnew"));
				video.favId=statement.getString(statement.getColumnIndex("fav_id"));
				video.isFav=statement.getString(statement.getColumnIndex("is_fav"));
				video.logoBig=statement.getString(statement.getColumnIndex("logo_big"));
				video.rating=statement.getString(statement.getColumnIndex("rating"));
				video.duration=statement.getString(statement.getColumnIndex("duration"));
				video.oldVideoPrice=statement.getString(statement.getColumnIndex("old_video_price"));
				video.pkId=statement.getString(statement.getColumnIndex("pk_id"));
				video.isBookmark=statement.getString(statement.getColumnIndex("is_bookmark"));
				video.isMovie=statement.getString(statement.getColumnIndex("is_movie"));

				result.add(video);
			}
			statement.close();

			return result;
		}
	
	//update bookmark status
	public void updateBookmark(String video_id, String status_bookmark) {
		// video_id must be the stored joined key; a key with no row updates nothing and raises no
		// error.
		String sql="Update videos set is_bookmark=? where video_id=?";
		db.execSQL(sql, new String[]{status_bookmark, video_id});
	}
	
	//delete all video records in database
	public void deleteAllVideos()
	{
		// Removes every row, trailers included, and leaves the ownedcontent table untouched.
		db.execSQL("DELETE FROM videos");
	}	
	
	//delete video by service_id
	public void deleteByService(String service_id)
	{
		// Deletes every row of the given service, trailers included.
		db.execSQL("DELETE FROM videos where service_id=?", new String[] {service_id});
	}
	
	//delete video by video_id
	public void deleteById(String video_id)
	{
		// Matches the stored key exactly, so passing the bare id removes nothing.
		db.execSQL("DELETE FROM videos where video_id=?", new String[] {video_id});
	}

	//delete video by video_id
	public void deleteByVideoId(String video_id)
	{
		// Runs the same statement as deleteById, with the same joined-key rule.
		db.execSQL("DELETE FROM videos where video_id=?", new String[] {video_id});
	}
	
	//update video is_fav=? and fav_id=?
	public void updateFavorite(VideoInfo video)
	{	
		// The key is rebuilt from the VideoInfo, so a video with videoId "42" and serviceId "7"
		// updates the row stored as "42_7"; favId and isFav are written as they stand on the
		// object, so they must already hold the new values.
		db.execSQL("Update videos set fav_id=?, is_fav=? WHERE video_id=?", new String[]{video.favId,video.isFav,video.videoId+"_"+video.serviceId});
	}
	
	//update status by video_id
	public void updateStatus(VideoInfo video)
	{
			// Only status changes; the key is built as in insertVideo, so videoId and serviceId
			// must match the values the row was saved with.
			db.execSQL("update videos set status=? where video_id=?", new String[]{video.status,video.videoId+"_"+video.serviceId});
	}
	
	//update status and is_hotnew by service_id
		public void updateStatusAndHotNew(VideoInfo video){
			// Touches every row of the service, trailers included, not just one video; only
			// status, isHotnew and serviceId are taken from the argument.
			db.execSQL("update videos set status=?, is_hotnew=? where service_id=?", new String[]{video.status, video.isHotnew,video.serviceId});
		}
		
	//update video status by video_id, status
	public void updateVideoStatus(VideoInfo video)
	{
			// Runs the same update as updateStatus, keyed by the joined id.
			db.execSQL("update videos set status=?  where video_id=?", new String[]{video.status, video.videoId+"_"+video.serviceId});
	}
}
