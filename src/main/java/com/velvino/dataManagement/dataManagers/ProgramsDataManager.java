/*
 * Manages user-made training programs in two stores. delete and getMyPrograms work on the local
 * SQLite database through ProgramsDatamapper under DBOpenHelper.dbLock. insert writes the program
 * and its exercise list to the Parse backend with access for the current user only. getMyPrograms
 * reads every local row and returns one MyProgram per row.
 */
package com.velvino.dataManagement.dataManagers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.velvino.dataManagement.dataMappers.ProgramsDatamapper;
import com.velvino.dataManagement.domain.ProgramItem;
import com.velvino.dataManagement.sqlHelper.DBOpenHelper;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.parse.ParseACL;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class ProgramsDataManager {

	/**
	 * The delete runs in a single transaction, and the database is closed before the lock is
	 * released.
	 */
	public static void delete(Context context, String uid) {
		synchronized (DBOpenHelper.dbLock) {
			SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();

			ProgramsDatamapper programDM = new ProgramsDatamapper(db);
			db.beginTransaction();
			programDM.delete(uid);
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}
	}

	public static ArrayList<MyProgram> getMyPrograms(Context context) {

		List<ProgramItem> results;
		synchronized (DBOpenHelper.dbLock) {
			SQLiteDatabase db = new DBOpenHelper(context).getWritableDatabase();

			ProgramsDatamapper programsDM = new ProgramsDatamapper(db);
			db.beginTransaction();
			results = programsDM.getAllPrograms();
			db.setTransactionSuccessful();
			db.endTransaction();
			db.close();
		}

		// Holds one entry per stored row, in the order the mapper returned them.
		ArrayList<MyProgram> myPrograms = new ArrayList<MyProgram>();
		for (ProgramItem item : results) {
			MyProgram program = new MyProgram();

			myPrograms.add(program);
		}

		return myPrograms;
	}

	/**
	 * Saves to the Parse backend only, not to the local database used by delete and getMyPrograms.
	 * A program that has a row already is saved into that row.
	 */
	public static void insert(Context context, MyProgram myProgram) {
		final ParseObject object = myProgram.getParseObject() != null ? myProgram.getParseObject() : new ParseObject("MyProgram");
		object.put("name", myProgram.getName());
		object.put("description", myProgram.getDescription());
		// The program row itself always gets sort 0, while each exercise gets its list position.
		object.put("sort", 0);
		object.put("user", ParseUser.getCurrentUser());

		// Only the current user may read or write the program.
		ParseACL acl = new ParseACL();
		acl.setPublicReadAccess(false);
		acl.setPublicWriteAccess(false);
		acl.setReadAccess(ParseUser.getCurrentUser(), true);
		acl.setWriteAccess(ParseUser.getCurrentUser(), true);

		object.setACL(acl);

		List<ParseObject> array = new ArrayList<ParseObject>();

		for (int i = 0; i < myProgram.getExercises().size(); i++) {
			MyExercise ex = myProgram.getExercises().get(i);

			// A new MyExercise row is built on every call, even when the program row is reused, so
			// each save links a fresh set of exercise rows.
			final ParseObject exerciseObject = new ParseObject("MyExercise");
			exerciseObject.put("deleted", false);
			exerciseObject.put("exercise", ex.getExercise().getParseObject());
			// sort keeps the list order; for example, the third exercise gets 2.
			exerciseObject.put("sort", i);

			ParseACL exerciseAcl = new ParseACL();
			exerciseAcl.setPublicReadAccess(false);
			exerciseAcl.setPublicWriteAccess(false);
			exerciseAcl.setReadAccess(ParseUser.getCurrentUser(), true);
			exerciseAcl.setWriteAccess(ParseUser.getCurrentUser(), true);

			exerciseObject.setACL(exerciseAcl);

			array.add(exerciseObject);
		}
		Log.i("ProgramsDataManager", "list: " + array);
		object.put("exercises", array);
		// The program keeps its row, so a workout started right away can point to it.
		myProgram.setParseObject(object);
		// saveEventually queues the save and retries it once a connection is available, so this
		// callback may run much later.
		object.saveEventually(new SaveCallback() {
			public void done(ParseException e) {
				if (e != null)
					Log.e("ProgramsDataManager", "feil: " + e.getLocalizedMessage());
				else
					Log.i("ProgramsDataManager", "Lagret");
			}
		});
	}
}
