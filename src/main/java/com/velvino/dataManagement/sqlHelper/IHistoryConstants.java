/*
 * Table and column names for the history table. HistoryDatamapper uses them through interface
 * inheritance, and the DBOpenHelper schema uses them directly.
 */
package com.velvino.dataManagement.sqlHelper;

public interface IHistoryConstants {
	String TABLE_NAME = "History";

	
	String COLUMN_UID = "uid";
	String COLUMN_NAME = "name";
	String COLUMN_DATE = "date";
	String COLUMN_DURATION = "duration";
	String COLUMN_IS_COMPLETED = "isCompleted";
	String COLUMN_MEMENTO = "memento";
	public static final String COLUMN_PROGRAM_UID = "programUid";

}
