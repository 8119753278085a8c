/*
 * Reads and writes the categories table and groups vod services under those categories. open()
 * creates the helper and writable database that every other method needs, and close() releases
 * them. getCategoriesWithServices runs one services query per matching category and then one more
 * for services whose category is absent, so its cost grows with the number of categories. Service
 * rows are copied field by field into ServiceInfo objects in two places, and both must stay in
 * step with the services columns.
 */
package com.telrilio.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.telrilio.classes.AppConfig;
import model.Category;
import model.ServiceInfo;

import java.util.ArrayList;

public class CategoryDao {

	Context context;
	DatabaseHelper dbHelper;
	SQLiteDatabase database;
	
	public CategoryDao(Context context) {
		super();
		this.context = context;
	}
	
	public void close(){
		database.close();
		dbHelper.close();
	}
	
	public void save(Category category){
		// bindString throws IllegalArgumentException on a null, so both category fields must be
		// set. Because categories has no primary key, REPLACE adds a row on each call rather than
		// overwriting one with the same categorie_id.
		SQLiteStatement statement = database.compileStatement("REPLACE INTO categories(categorie_id, categorie_name) VALUES (?, ?);");
		statement.bindString(1, category.categoryId);
		statement.bindString(2, category.categoryName);
		statement.execute();
	}

	
	
	public void open(){
		dbHelper = new DatabaseHelper(context, AppConfig.DB_NAME, null, AppConfig.DB_VERSION);
		database = dbHelper.getWritableDatabase();
	}
	
	public ArrayList<Category> getAll(){
		ArrayList<Category> result = new ArrayList<>();
		Cursor cursor = database.rawQuery("SELECT * FROM categories" , null);
		while(cursor.moveToNext()){
			Category c = new Category();
			c.categoryId = cursor.getString(cursor.getColumnIndex("categorie_id"));
			c.categoryName = cursor.getString(cursor.getColumnIndex("categorie_name"));
			result.add(c);
		}
		cursor.close();
		return result;
	}
	
	// Each entry is {Category, ArrayList<ServiceInfo>}; services without a known category go under "-1"
	public ArrayList<Object[]> getCategoriesWithServices(String isMovie){
		ArrayList<Object[]> result = new ArrayList<>();
		// The outer filter checks only is_movie, while the inner query also requires type='vod'. A
		// category whose only services for isMovie are of another type is still returned, paired
		// with an empty list.
		Cursor cursor = database.rawQuery("SELECT * FROM categories WHERE categorie_id IN (SELECT service_categorie FROM services WHERE is_movie=? )" , new String[]{isMovie});
		while(cursor.moveToNext()){
			Category c = new Category();
			c.categoryId = cursor.getString(cursor.getColumnIndex("categorie_id"));
			c.categoryName = cursor.getString(cursor.getColumnIndex("categorie_name"));
			
			ArrayList<ServiceInfo> services = new ArrayList<>();
			// status is a text column, so DESC orders it as strings: for example, '9' sorts before
			// '10'.
			String sqlServicesQuery = "select * from services where type='vod' and service_categorie=? and is_movie=? ORDER BY status DESC;";
			Log.v("services query", sqlServicesQuery);
			// This inner cursor is closed once its services are read.
			Cursor cs = database.rawQuery(sqlServicesQuery, new String[]{c.categoryId, isMovie});
			while(cs.moveToNext()){
				ServiceInfo si = new ServiceInfo();
				
				si.id = cs.getString(cs.getColumnIndex("id"));
				si.name = cs.getString(cs.getColumnIndex("name"));
				si.description = cs.getString(cs.getColumnIndex("description"));
				si.type = cs.getString(cs.getColumnIndex("type"));
				si.logo = cs.getString(cs.getColumnIndex("logo"));
				si.isPpm = cs.getString(cs.getColumnIndex("is_ppm"));
				si.isPpv = cs.getString(cs.getColumnIndex("is_ppv"));
				si.isFree = cs.getString(cs.getColumnIndex("is_free"));
				si.status = cs.getString(cs.getColumnIndex("status"));
				si.price = cs.getString(cs.getColumnIndex("price"));
				si.link = cs.getString(cs.getColumnIndex("link"));
				si.isMovie = cs.getString(cs.getColumnIndex("is_movie"));
				si.isOwnership = cs.getString(cs.getColumnIndex("is_ownership"));
				si.serviceCategorie = cs.getString(cs.getColumnIndex("service_categorie"));
				
				services.add(si);
			}
			cs.close();
			Object[] em = {c, services};
			result.add(em);
		}
		cursor.close();
		
		ArrayList<ServiceInfo> uncategorized = new ArrayList<>();
		// Picks vod services whose service_categorie matches no categories row. A NULL
		// service_categorie makes NOT IN yield NULL, so such services are left out of this group
		// as well as out of every named one.
		String sqlServicesQuery = "select * from services where type='vod' and is_movie=? and service_categorie NOT IN (select categorie_id FROM categories) ORDER BY status DESC;";
		Log.v("services query", sqlServicesQuery);
		Cursor cs = database.rawQuery(sqlServicesQuery, new String[]{isMovie});
		while(cs.moveToNext()){
			ServiceInfo si = new ServiceInfo();
			
			si.id = cs.getString(cs.getColumnIndex("id"));
			si.name = cs.getString(cs.getColumnIndex("name"));
			si.description = cs.getString(cs.getColumnIndex("description"));
			si.type = cs.getString(cs.getColumnIndex("type"));
			si.logo = cs.getString(cs.getColumnIndex("logo"));
			si.isPpm = cs.getString(cs.getColumnIndex("is_ppm"));
			si.isPpv = cs.getString(cs.getColumnIndex("is_ppv"));
			si.isFree = cs.getString(cs.getColumnIndex("is_free"));
			si.status = cs.getString(cs.getColumnIndex("status"));
			si.price = cs.getString(cs.getColumnIndex("price"));
			si.link = cs.getString(cs.getColumnIndex("link"));
			si.isMovie = cs.getString(cs.getColumnIndex("is_movie"));
			si.isOwnership = cs.getString(cs.getColumnIndex("is_ownership"));
			si.serviceCategorie = cs.getString(cs.getColumnIndex("service_categorie"));
			
			uncategorized.add(si);
		}
		cs.close();
		
		// The group is added last and only when it is non-empty. Its id "-1" is not stored in the
		// categories table.
		if(uncategorized.size() > 0){
			Category c = new Category();
			c.categoryId = "-1";
			c.categoryName = "Uncategorized";
			Object[] em = {c, uncategorized};
			result.add(em);
		}
		return result;
	}
	
	/**
	 * Same category filter as getCategoriesWithServices, without loading services.
	 */
	public ArrayList<Category> getCategoriesByMovie(String isMovie){
		ArrayList<Category> result = new ArrayList<>();
		// IN only tests membership, so several services pointing at one category do not repeat it.
		// Duplicate categories rows with the same id are each returned.
		Cursor cursor = database.rawQuery("SELECT * FROM categories WHERE categorie_id IN (SELECT service_categorie FROM services WHERE is_movie=? )" , new String[]{isMovie});
		while(cursor.moveToNext()){
			Category c = new Category();
			c.categoryId = cursor.getString(cursor.getColumnIndex("categorie_id"));
			c.categoryName = cursor.getString(cursor.getColumnIndex("categorie_name"));
			result.add(c);
		}
		cursor.close();
		
		return result;
	}
	
	/**
	 * Removes only categories. Services keep their service_categorie values, which then fall into
	 * the uncategorized group in getCategoriesWithServices.
	 */
	public void deleteAll(){
		database.execSQL("DELETE FROM categories");
	}
}
