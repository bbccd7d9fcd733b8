/*
 * Maps photos rows to PhotoItem objects and back, setting the table name, id column and factory
 * that the base class read and write methods use. Optional fields are written only when set and
 * read only when the cursor has the column. The stored columns are uid, name, date, training name
 * and description.
 */
package com.velvino.dataManagement.dataMappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvino.dataManagement.domain.PhotoItem;
import com.velvino.dataManagement.sqlHelper.IPhotosConstants;

import java.util.List;

public class PhotosDatamapper extends BaseDatamapper<PhotoItem> implements
		IPhotosConstants {
	private static final String SELECT_ALL = "select * from photos";

	public PhotosDatamapper(SQLiteDatabase db) {
		super(db);

		tableName = TABLE_NAME;
		idCol = COLUMN_UID;
		factory = new IItemFactory<PhotoItem>() {

			@Override
			public PhotoItem creatItem() {
				return new PhotoItem();
			}
		};

		this.db = db;
	}

	@Override
	protected ContentValues getValues(PhotoItem item) {

		ContentValues values = new ContentValues();

		values.put(COLUMN_UID, item.getId());

		if (item.getName() != null) {
			values.put(COLUMN_NAME, item.getName());
		}
	

		// A date of -1 marks it unset, so the column is omitted and the row gets NULL there on
		// insert.
		if (item.getDate() != -1) {
			values.put(COLUMN_DATE, item.getDate());
		}

		if (item.getTrainingName() != null) {
			values.put(COLUMN_TRAINING_NAME, item.getTrainingName());
		}

		if (item.getDescription() != null) {
			values.put(COLUMN_DECRIPTION, item.getDescription());
		}

		return values;
	}

	/**
	 * Each setter runs only when its column is in the cursor, so queries with fewer columns still
	 * work.
	 */
	@Override
	protected void fillItem(Cursor cursor, PhotoItem item) {
		int idx;

		idx = cursor.getColumnIndex(COLUMN_UID);
		if (idx != -1) {
			item.setId(cursor.getString(idx));
		}
		
		idx = cursor.getColumnIndex(COLUMN_NAME);
		if (idx != -1) {
			item.setName(cursor.getString(idx));
		}

		idx = cursor.getColumnIndex(COLUMN_DATE);
		if (idx != -1) {
			item.setDate(cursor.getLong(idx));
		}

		idx = cursor.getColumnIndex(COLUMN_TRAINING_NAME);
		if (idx != -1) {
			item.setTrainingName(cursor.getString(idx));
		}
		
		idx = cursor.getColumnIndex(COLUMN_DECRIPTION);
		if (idx != -1) {
			item.setDescription(cursor.getString(idx));
		}
	}

	/**
	 * Returns every photos row, or an empty list if the table is empty.
	 */
	public List<PhotoItem> getAllPrograms() {
		return getAll(SELECT_ALL, null);
	}
}
