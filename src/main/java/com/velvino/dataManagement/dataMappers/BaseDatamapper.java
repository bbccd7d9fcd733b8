/*
 * Generic mapper between one SQLite table and objects of type E. A subclass must set tableName,
 * idCol and factory in its constructor, and supply getValues for writes and fillItem for reads.
 * The write methods pass getValues output to SQLiteDatabase, and update and delete match rows by
 * idCol. The read methods run raw SQL, make one factory item per row, fill it from the cursor, and
 * close the cursor even if filling throws.
 */
package com.velvino.dataManagement.dataMappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDatamapper<E> {
	public interface IItemFactory<E> {
		E creatItem();
	}

	protected SQLiteDatabase db;
	protected IItemFactory<E> factory;
	protected String tableName;
	protected String idCol;

	public BaseDatamapper(SQLiteDatabase db) {
		this.db = db;
	}

	public void clearAll() {
		db.delete(tableName, null, null);
	}

	public long insert(E item) {
		return db.insert(tableName, null, getValues(item));
	}

	public void replace(E item) {
		db.replace(tableName, null, getValues(item));
	}

	/**
	 * The id is bound as a query argument, so every row whose idCol equals it is updated, and none
	 * if there is no match.
	 */
	public void update(E item, String id) {
		db.update(tableName, getValues(item), idCol + " = ?",
				new String[] { id });
	}

	public void delete(String id) {
		db.delete(tableName, idCol + " = ?", new String[] { id });
	}

	/**
	 * Reads only the first row. If the query returns no rows, the item already created is dropped
	 * and null is returned.
	 */
	public E getBySelection(String sql, String[] selectionArgs) {

		Cursor cursor = db.rawQuery(sql, selectionArgs);
		if (cursor == null) {
			return null;
		} else {
			E item = factory.creatItem();

			try {
				if (cursor.moveToFirst()) {
					fillItem(cursor, item);
				} else {
					item = null;
				}
			} finally {
				cursor.close();
			}

			return item;
		}
	}

	/**
	 * The result is an empty list when there are no rows, never null. Items are in cursor order.
	 */
	public List<E> getAll(String sql, String[] selectionArgs) {
		List<E> items = new ArrayList<E>();

		Cursor cursor = db.rawQuery(sql, selectionArgs);

		if (cursor != null) {

			try {
				while (cursor.moveToNext()) {
					E item = factory.creatItem();
					fillItem(cursor, item);

					items.add(item);
				}
			} finally {
				cursor.close();
			}
		}

		return items;
	}

	protected abstract void fillItem(Cursor cursor, E item);

	protected abstract ContentValues getValues(E item);
}
