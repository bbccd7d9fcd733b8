/*
 * Maps history rows to HistoryItem objects and back, setting the table name, id column and factory
 * that the base class methods need. Optional fields go into ContentValues only when set, and are
 * read back only when the cursor has that column. The memento is stored as bytes and decoded back
 * to a String on read.
 */
package com.velvino.dataManagement.dataMappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvino.dataManagement.domain.HistoryItem;
import com.velvino.dataManagement.sqlHelper.IHistoryConstants;

import java.util.List;

public class HistoryDatamapper extends BaseDatamapper<HistoryItem> implements
		IHistoryConstants {
	/**
	 * SQLite matches table names case-insensitively, so this reaches the same table as TABLE_NAME
	 * "History".
	 */
	private static final String SELECT_ALL = "select * from history";

	public HistoryDatamapper(SQLiteDatabase db) {
		super(db);

		tableName = TABLE_NAME;
		idCol = COLUMN_UID;
		factory = new IItemFactory<HistoryItem>() {

			@Override
			public HistoryItem creatItem() {
				return new HistoryItem();
			}
		};

		this.db = db;
	}

	@Override
	protected ContentValues getValues(HistoryItem item) {

		ContentValues values = new ContentValues();

		values.put(COLUMN_UID, item.getId());
		values.put(COLUMN_IS_COMPLETED, item.getIsCompleted());

		if (item.getName() != null) {
			values.put(COLUMN_NAME, item.getName());
		}
	

		// A date of -1 means unset, so the column is left out. Insert and replace then store NULL,
		// while update keeps the old value.
		if (item.getDate() != -1) {
			values.put(COLUMN_DATE, item.getDate());
		}

		if (item.getDuration() != null) {
			values.put(COLUMN_DURATION, item.getDuration());
		}

		if (item.getMemento() != null) {
			// Encoded with the platform default charset, which is the same one new String uses
			// when fillItem decodes it.
			values.put(COLUMN_MEMENTO, item.getMemento().getBytes());
		}

		if (item.getProgramUid() != null) {
			values.put(COLUMN_PROGRAM_UID, item.getProgramUid());
		}

		return values;
	}

	/**
	 * getColumnIndex returns -1 for a column missing from the projection, so a partial query fills
	 * only the columns it selected.
	 */
	@Override
	protected void fillItem(Cursor cursor, HistoryItem item) {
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

		idx = cursor.getColumnIndex(COLUMN_DURATION);
		if (idx != -1) {
			item.setDuration(cursor.getString(idx));
		}
		
		idx = cursor.getColumnIndex(COLUMN_IS_COMPLETED);
		if (idx != -1) {
			item.setIsCompleted(cursor.getInt(idx));
		}

		idx = cursor.getColumnIndex(COLUMN_MEMENTO);
		// A NULL memento column leaves the item's memento as the constructor set it.
		if (idx != -1 && cursor.getBlob(idx) != null) {
			item.setMemento(new String(cursor.getBlob(idx)));
			

		}
	}

	public List<HistoryItem> getAllHistorys() {
		return getAll(SELECT_ALL, null);
	}
}
