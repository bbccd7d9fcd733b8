/*
 * Keeps photo records in the local SQLite database and converts between the Photo domain object
 * and its PhotoItem row form. Each method opens its own database under DBOpenHelper.dbLock, runs
 * one mapper call inside a transaction and closes the database before leaving the lock. insert
 * first deletes any row with the same uid, so saving a photo again replaces it.
 */
package com.velvino.dataManagement.dataManagers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.velvino.dataManagement.dataMappers.PhotosDatamapper;
import com.velvino.dataManagement.domain.PhotoItem;
import com.velvino.dataManagement.sqlHelper.DBOpenHelper;
import com.velvino.domain.Photo;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotosDataManager {
	public static void insert(Context context, Photo photo){
		// Removing first keeps one row per uid; the delete and the insert run as two separate
		// transactions.
		delete(context, photo.getUid());
		
		PhotoItem photoItem = new PhotoItem();
		photoItem.setId(photo.getUid());
		// Stored as milliseconds since the epoch; getPhotos turns it back into a Date.
		photoItem.setDate(photo.getDate().getTime());
		photoItem.setName(photo.getName());
		photoItem.setTrainingName(photo.getTrainingName());
		photoItem.setDescription(photo.getDescription());

		// Holding the shared lock stops the data managers from opening the database at the same
		// time.
		synchronized (DBOpenHelper.dbLock){
			SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();

			PhotosDatamapper photoDM = new PhotosDatamapper(db);
			
			db.beginTransaction();
			photoDM.insert(photoItem);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}

	public static void delete(Context context, String uid){
		synchronized (DBOpenHelper.dbLock){
			SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();

			PhotosDatamapper photoDM = new PhotosDatamapper(db);
			
			db.beginTransaction();
			photoDM.delete(uid);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}
	
	public static ArrayList<Photo> getPhotos(Context context) {
		
		List<PhotoItem> results;
		ArrayList<Photo> photos = new ArrayList<Photo>();
		
		synchronized (DBOpenHelper.dbLock) {
			SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();
			
			PhotosDatamapper photoDM = new PhotosDatamapper(db);
			db.beginTransaction();
			results = photoDM.getAllPrograms();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
		
		// The rows are mapped after the database is closed and the lock released.
		for (PhotoItem item : results) {
			Photo photo = Photo.createPhoto(item.getName());
			photo.setDate(new Date(item.getDate()));
			photo.setUid(item.getId());
			photo.setTrainingName(item.getTrainingName());
			photo.setDescription(item.getDescription());
			
			photos.add(photo);
		}
		
		return photos;
	}
}
