/*
 * Maintains the vodpackagesvideos table, where each row pairs a package_user_id with a video_id,
 * and maps each pair to a PackageModel. Callers can list every package linked to a video, check
 * whether a given pair exists, write one pair or a batch, and clear the table. open() sets the
 * database handle that every method uses and must run first.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.telrilio.classes.AppConfig;

import java.util.ArrayList;

import model.PackageModel;

public class VodPackagesVideosStore {
	SQLiteDatabase database;
	DatabaseHelper openHelper;
	Context context;

	public VodPackagesVideosStore(Context context) {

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
	 * Writes all pairs in one transaction with a reused compiled statement. A null id makes
	 * bindString throw, and endTransaction then rolls back the whole batch. Afterwards the helper
	 * is closed, so open() must run before the next call.
	 */
	public void replaceVodPackageVideos(ArrayList<PackageModel> packageVideos) {

		database.beginTransaction();
		try {

		String replaceQuery = "REPLACE INTO vodpackagesvideos(package_user_id, video_id) VALUES"
				+ "(?, ?);";

		SQLiteStatement statement = database.compileStatement(replaceQuery);

		for (int i = 0; i < packageVideos.size(); i++) {

			PackageModel packageVideo = packageVideos.get(i);

			statement.bindString(1, packageVideo.packageUserId);
			statement.bindString(2, packageVideo.videoId);

			statement.executeInsert();

			statement.clearBindings();
		}

		database.setTransactionSuccessful();

		} finally {
			database.endTransaction();
		}

		openHelper.close();

	}

	/**
	 * Returns one PackageModel per row linked to videoId. The list is empty when the video has no
	 * packages.
	 */
	public ArrayList<PackageModel> getVodPackageVideosByVideo(String videoId) {

		ArrayList<PackageModel> packageVideos = new ArrayList<PackageModel>();

		String packageVideosQuery = "select * from vodpackagesvideos WHERE video_id=?";

		Cursor cursor = database.rawQuery(packageVideosQuery,
				new String[] { videoId });

		while (cursor.moveToNext()) {

			PackageModel packageVideo = new PackageModel();

			packageVideo.packageUserId = cursor
					.getString(cursor
							.getColumnIndex("package_user_id"));
			packageVideo.videoId = cursor
					.getString(cursor
							.getColumnIndex("video_id"));

			packageVideos.add(packageVideo);

		}

		cursor.close();

		return packageVideos;

	}

	/**
	 * Returns null when the pair is absent, so a non-null result can serve as a membership check.
	 * Only the first matching row is read.
	 */
	public PackageModel getVodPackageVideo(String packageId, String videoId) {

		PackageModel packageVideo = null;

		String packageVideosQuery = "select * from vodpackagesvideos WHERE package_user_id=? and video_id=?";

		Cursor cursor = database.rawQuery(packageVideosQuery, new String[] {
				packageId, videoId });

		if (cursor.moveToNext()) {

			packageVideo = new PackageModel();

			packageVideo.packageUserId = cursor
					.getString(cursor
							.getColumnIndex("package_user_id"));
			packageVideo.videoId = cursor
					.getString(cursor
							.getColumnIndex("video_id"));

		}

		cursor.close();

		return packageVideo;

	}

	public void clearVodPackageVideos() {

		String packageVideosQuery = "delete from vodpackagesvideos;";

		database.execSQL(packageVideosQuery);

	}

	/**
	 * If the table has a unique key over both columns, writing an existing pair replaces it rather
	 * than adding a second row. Null ids bind as SQL NULL here.
	 */
	public void replaceVodPackageVideo(PackageModel packageVideo) {

		String replaceQuery = "REPLACE INTO vodpackagesvideos(package_user_id, video_id) VALUES"
				+ "(?, ?);";

		database.execSQL(replaceQuery, new String[] { packageVideo.packageUserId,
				packageVideo.videoId });

	}

}
