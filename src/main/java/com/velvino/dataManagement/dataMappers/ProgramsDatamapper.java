/*
 * Maps programs rows to ProgramItem objects and back, setting the table name, id column and
 * factory for the base class methods. Writes cover uid, name, description and memento, and include
 * a field only when it is non-null. Reads set the same four fields from whatever columns the
 * cursor has.
 */
package com.velvino.dataManagement.dataMappers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.velvino.dataManagement.domain.ProgramItem;
import com.velvino.dataManagement.sqlHelper.IProgramsConstants;

import java.util.List;

public class ProgramsDatamapper extends BaseDatamapper<ProgramItem> implements
		IProgramsConstants {
	/**
	 * Selects six columns by name; fillItem reads uid, name, description and memento from them.
	 */
	private static final String SELECT_ALL = "select " + COLUMN_UID + ", "
			+ COLUMN_DATE + ", " + COLUMN_NAME + ", " + COLUMN_DURATION + ", "
			+ COLUMN_DESCRIPTION + ", " + COLUMN_MEMENTO + " from programs";

	public ProgramsDatamapper(SQLiteDatabase db) {
		super(db);

		tableName = TABLE_NAME;
		idCol = COLUMN_UID;
		factory = new IItemFactory<ProgramItem>() {

			@Override
			public ProgramItem creatItem() {
				return new ProgramItem();
			}
		};

		this.db = db;
	}

	@Override
	protected ContentValues getValues(ProgramItem item) {
		ContentValues values = new ContentValues();

		values.put(COLUMN_UID, item.getId());

		if (item.getName() != null) {
			values.put(COLUMN_NAME, item.getName());
		}

		if (item.getDescription() != null) {
			values.put(COLUMN_DESCRIPTION, item.getDescription());
		}

		// The memento is stored as default-charset bytes, and fillItem turns it back into a String
		// with the same charset.
		if (item.getMemento() != null) {
			values.put(COLUMN_MEMENTO, item.getMemento().getBytes());
		}

		return values;
	}

	/**
	 * A column missing from the cursor, where getColumnIndex gives -1, is skipped, so the item
	 * keeps its constructor values.
	 */
	@Override
	protected void fillItem(Cursor cursor, ProgramItem item) {
		int idx;

		idx = cursor.getColumnIndex(COLUMN_UID);
		if (idx != -1) {
			item.setId(cursor.getString(idx));
		}
		idx = cursor.getColumnIndex(COLUMN_NAME);
		if (idx != -1) {
			item.setName(cursor.getString(idx));
		}

		idx = cursor.getColumnIndex(COLUMN_DESCRIPTION);
		if (idx != -1) {
			item.setDescription(cursor.getString(idx));
		}

		idx = cursor.getColumnIndex(COLUMN_MEMENTO);
		// A NULL memento blob is skipped rather than decoded.
		if (idx != -1 && cursor.getBlob(idx) != null) {
			item.setMemento(new String(cursor.getBlob(idx)));
		}
	}

	public List<ProgramItem> getAllPrograms() {
		return getAll(SELECT_ALL, null);
	}
}
