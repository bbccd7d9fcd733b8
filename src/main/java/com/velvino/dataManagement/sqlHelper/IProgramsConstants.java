/*
 * Table and column names for the programs table, used by ProgramsDatamapper and by the programs
 * CREATE TABLE statement.
 */
package com.velvino.dataManagement.sqlHelper;

public interface IProgramsConstants {
	String TABLE_NAME = "Programs";

	String COLUMN_UID = "uid";
	String COLUMN_DATE = "date";
	String COLUMN_NAME = "name";
	String COLUMN_DURATION = "duration";
	String COLUMN_DESCRIPTION = "description";
	String COLUMN_MEMENTO = "memento";

}
