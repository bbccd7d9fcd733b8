/*
 * Downloads the base programs for one category, chosen by the static type ("men" or "woman"),
 * shows them and opens a program's exercises on tap. newDownload finds the Category object, then
 * queries its "programs" relation sorted by "sort". Each result set is decoded into the static
 * programs list, stored in the shared model as the men's or women's base programs, and shown by
 * initList, which also closes the progress dialog opened by showProgress. Both queries use
 * CACHE_THEN_NETWORK, so the callbacks can run twice, refilling and redrawing the list each time.
 */
package com.velvino.ui.section.circle.programs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.Program;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.core.ui.activity.BackPageActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.ArrayList;
import java.util.List;

public class AbilicaProgramsActivity extends BackPageActivity {
	
	private static final String TAG = "AbilicaProgramsActivity";
	
	/**
	 * Static, so shared by every instance; showProgress replaces it and initList closes whichever
	 * was set last.
	 */
	private static ProgressDialog dialog;
	/**
	 * Holds the same list object passed to startActivity; it is cleared and refilled in place, so
	 * the caller's list changes too.
	 */
	private static ArrayList<Program> programs;
	private static String type;
	private boolean firstLoad;

	/**
	 * type must be "men" or "woman"; with any other value newDownload starts no query and the
	 * progress dialog stays open.
	 */
	public static void startActivity(Activity activity, ArrayList<Program> programs, String typen) {
		Log.i(TAG, "init with type: " + typen);
		type = typen;
		Log.i(TAG, "type satt til: " +type);
		AbilicaProgramsActivity.programs = programs;
		Intent intent = new Intent(activity, AbilicaProgramsActivity.class);
		activity.startActivity(intent);
	}
	
	private void setType(String typen) {
		type = typen;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, getString(R.string.abilica_programs_header));
		setMainView(R.layout.abilica_program_view);
		firstLoad = true;
		
		newDownload();
	}
	
	private void newDownload() {
		showProgress();

		
		
		// Each type has its own fixed Category objectId; the two branches differ only in that id.
		if ("men".equals(type)) {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Category");
            query.whereEqualTo("objectId", "Fo1GxKwpcq");
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
            boolean isInCache = query.hasCachedResult();
            if (isInCache) {

            }
            else {

            }

            query.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> objects, ParseException ee) {

                    if (ee == null) {

                        // One relation query per matching Category object; the objectId filter
                        // yields at most one.
                        for (int i = 0; i < objects.size(); i++){
                            ParseRelation relation = objects.get(i).getRelation("programs");
                            ParseQuery<ParseObject> q = relation.getQuery();
                            // The relation's "sort" field sets the order the list shows.
                            q.orderByAscending("sort");
                            // include asks Parse to fetch the objects under the named key along
                            // with each program.
                            q.include("ecercises");
                            q.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);

                            q.findInBackground(new FindCallback<ParseObject>() {

                                @Override
                                public void done(List<ParseObject> objects, ParseException ex) {

                                    // On an error from either query nothing is parsed, so the list
                                    // stays empty and the dialog stays open.
                                    if (ex == null) {

                                        parseProgramObjects(objects);
                                    }

                                }
                            });
                        }
                    }
                }
            });
		}

        else if ("woman".equals(type)) {

            ParseQuery<ParseObject> query = ParseQuery.getQuery("Category");
            query.whereEqualTo("objectId", "eJDprOZMr1");
            query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);

            boolean isInCache = query.hasCachedResult();

            if (isInCache) {

            }
            else {

            }

            query.findInBackground(new FindCallback<ParseObject>() {

                @Override
                public void done(List<ParseObject> objects, ParseException ee) {

                    if (ee == null) {

                        for (int i = 0; i < objects.size(); i++){
                            ParseRelation relation = objects.get(i).getRelation("programs");
                            ParseQuery<ParseObject> q = relation.getQuery();
                            q.orderByAscending("sort");
                            q.include("ecercises");
                            q.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);

                            q.findInBackground(new FindCallback<ParseObject>() {

                                @Override
                                public void done(List<ParseObject> objects, ParseException ex) {

                                    if (ex == null) {

                                        parseProgramObjects(objects);
                                    }

                                }
                            });
                        }
                    }
                }
            });
        }
	}
	
	private void parseProgramObjects(List<ParseObject> objects) {
		// Clearing first makes a second callback replace the list rather than append: a cached
		// result of 5 programs followed by a network result of 6 leaves 6.
		programs.clear();
        for (int j = 0; j < objects.size(); j++) {

            ParseObject programObject = objects.get(j);
            Program program = Program.newProgram();

            // decode, unlike decodeWithExercises, leaves exercises out; SelectProgramActivity
            // loads them later for programs whose list is empty.
            program.decode(programObject);

            programs.add(program);
        }
        
        // The model receives the very list this screen shows, so SelectProgramActivity later finds
        // it non-empty and skips its own download.
        if ("men".equals(type)) {
        	AppFacade.getInstance().getModel().setBaseMenPrograms(programs);
        }
        else if ("woman".equals(type)) {
        	AppFacade.getInstance().getModel().setBaseWomenPrograms(programs);
        }

        initList();
	}

	private void initList() {
		Log.i(TAG, "initList");
		// Runs on every callback, closing the dialog opened in newDownload.
		dialog.cancel();
		dialog.dismiss();
		ListView list = (ListView) findViewById(R.id.abilica_programs_list);
		list.setAdapter(new AbilicaProgramsAdapter(this, programs));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// TAG is passed as the caller's name; this list screen then closes.
				AbilicaExercisesActivity.startActivity(AbilicaProgramsActivity.this, TAG, programs.get(position));
				finish();
			}
		});
	}
	
	/**
	 * A new dialog on each call; it is cancelable, so the back key can close it before loading
	 * ends.
	 */
	public void showProgress() {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true); 
		dialog.setMessage("Loading content");
		dialog.show();
	}
}
