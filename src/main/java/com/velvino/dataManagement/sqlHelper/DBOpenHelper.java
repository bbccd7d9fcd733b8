/*
 * Opens the app's SQLite database and can seed it from a bundled asset. createDataBase checks
 * whether the database file at DB_PATH + DB_NAME opens. If it does not, it lets SQLiteOpenHelper
 * create the file through getReadableDatabase, closes it, and overwrites it with the asset of the
 * same name. Because isCreatingDb is set first, onCreate skips table creation during that open, so
 * the copied asset supplies the tables. Any other first open through the helper runs onCreate with
 * the flag false and builds empty history, photos and programs tables.
 */
package com.velvino.dataManagement.sqlHelper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.velvino.utils.IOUtils;

import java.io.File;
import java.io.IOException;

public class DBOpenHelper extends SQLiteOpenHelper {
	/**
	 * checkDataBase and copyDataBase use this fixed path, while getReadableDatabase uses the
	 * helper's own location, so the two must point to the same file.
	 */
	private static String DB_PATH = "/data/data/com.velvino/databases/";
	public static final String DB_NAME = "abilicacircledb";
	public static final int DB_VERSION = 1;
	public static final Object dbLock = new Object();

	private String TAG = DBOpenHelper.class.getSimpleName();

	/**
	 * SQLite uses type affinity, so the VARCHAR lengths and INT(8) are not enforced as limits.
	 */
	private String SQL_CREATE_HISTORY = "CREATE TABLE history ( "
			+ IHistoryConstants.COLUMN_UID + " VARCHAR(36), "
			+ IHistoryConstants.COLUMN_PROGRAM_UID + " VARCHAR(36), " 
			+ IHistoryConstants.COLUMN_DATE + " INT(8), "
			+ IHistoryConstants.COLUMN_DURATION + " VARCHAR(25), "
			+ IHistoryConstants.COLUMN_NAME + " VARCHAR(30), "
			+ IHistoryConstants.COLUMN_MEMENTO + " VARCHAR(400), "
			+ IHistoryConstants.COLUMN_IS_COMPLETED + " INTEGER )";
	
	private String SQL_CREATE_PROGRAMS = "CREATE TABLE programs ( "
			+ IProgramsConstants.COLUMN_UID + " VARCHAR(36), "
			+ IProgramsConstants.COLUMN_DATE + " INT(8), "
			+ IProgramsConstants.COLUMN_NAME + " VARCHAR(30), "
			+ IProgramsConstants.COLUMN_DURATION + " INTEGER, "
			+ IProgramsConstants.COLUMN_MEMENTO + " VARCHAR(300), " 
			+ IProgramsConstants.COLUMN_DESCRIPTION + " VARCHAR(150) )";
	
	private String SQL_CREATE_PHOTOS = "CREATE TABLE photos ( "
			+ IPhotosConstants.COLUMN_UID + " VARCHAR(36), "
			+ IPhotosConstants.COLUMN_NAME + " VARCHAR(2530), "
			+ IPhotosConstants.COLUMN_DATE + " INT(8), "
			+ IPhotosConstants.COLUMN_TRAINING_NAME + " VARCHAR(50)," 
			+ IPhotosConstants.COLUMN_DECRIPTION + " VARCHAR(450) )";

	private final Context context;
	/**
	 * Once createDataBase sets this flag, nothing shown here clears it, so onCreate skips table
	 * creation for the rest of this helper's life.
	 */
	private boolean isCreatingDb = false;

	public DBOpenHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
	}

	public void createDataBase() throws IOException {
		isCreatingDb = true;
		boolean dbExist = checkDataBase();
		if (!dbExist) {
			// Opening the database creates the file and its directory when they are missing.
			// Closing it straight away means no handle stays open while the asset is copied over
			// it.
			this.getReadableDatabase().close();
			try {
				copyDataBase();
			} catch (IOException e) {
				// The IOException becomes an unchecked Error, so callers catching IOException from
				// this method will not catch it.
				throw new Error("Error copying database");
			}
		}
	}

	/**
	 * Returns true only when the file opens read-only. Any SQLiteException, such as a missing
	 * file, counts as no database.
	 */
	private boolean checkDataBase() {
		SQLiteDatabase checkDB = null;
		try {
			String myPath = DB_PATH + DB_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
			/* database does't exist yet. */
		}
		if (checkDB != null) {
			checkDB.close();
		}
		return checkDB == null ? false : true;
	}

	private void copyDataBase() throws IOException {
		// Copies the asset named DB_NAME over the database file path.
		IOUtils.saveAsset2File(context, DB_NAME, new File(DB_PATH + DB_NAME));
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// tables come from the bundled asset when the database is being copied
		if (!isCreatingDb) {
			db.execSQL(SQL_CREATE_HISTORY);
			db.execSQL(SQL_CREATE_PHOTOS);
			db.execSQL(SQL_CREATE_PROGRAMS);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only logs the version change; the schema is left as it is.
		Log.i(TAG, "Update database");
	}
}
