/*
 * Table and column names for the photos table, used by PhotosDatamapper and by the photos CREATE
 * TABLE statement.
 */
package com.velvino.dataManagement.sqlHelper;

public interface IPhotosConstants {
	String TABLE_NAME = "Photos";

	
	String COLUMN_UID = "uid";
	String COLUMN_NAME = "name";
	String COLUMN_DATE = "date";
	String COLUMN_DECRIPTION = "description";
	public static final String COLUMN_TRAINING_NAME = "trainingName";

}
