/*
 * Supplies the exercise list rows, each with a number, name and duration in minutes, for whichever
 * of a Program or a MyProgram the chosen constructor set. The Program constructor starts a
 * background query over the program's "exercises" relation at once and shows a progress dialog
 * until the query answers. The query then refills the program's exercise list and notifies
 * observers. The MyProgram constructor loads nothing and shows the list myProgram already holds.
 * downloadMyProgramExercises rebuilds that list from objects stored on the program.
 */
package com.velvino.ui.section.circle.programs.exercises;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.domain.Exercise;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Program;
import com.velvino.utils.ScreenUtils;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseRelation;

import java.util.List;

public class AbilicaExercisesAdapter extends BaseAdapter {

	private static String TAG = "AbilicaExercisesAdapter";

	private Program program;
	private MyProgram myProgram;
	private Activity activity;
	/**
	 * showProgress replaces this on each call, so a callback closes the dialog from the latest
	 * call.
	 */
	private ProgressDialog dialog;

	public AbilicaExercisesAdapter(Activity activity, Program program) {
		this.activity = activity;
		this.program = program;

		this.downloadProgramExercises();
	}

	public void downloadProgramExercises() {
		this.showProgress();

		ParseRelation relation = program.getParseObject().getRelation("exercises");
		ParseQuery<ParseObject> query = relation.getQuery();
		query.orderByAscending("sort");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> exerciseObjects, ParseException e) {
				// The dialog closes before the error check, so it goes away on failure too.
				dialog.cancel();
				dialog.dismiss();
				if (e == null) {
					// Clearing before adding keeps a repeated download from doubling the rows.
					program.getExercises().clear();
					for (int j = 0; j < exerciseObjects.size(); j++) {

						ParseObject exerciseObject = exerciseObjects.get(j);

						Exercise exercise = new Exercise();
						exercise.decode(exerciseObject);
						program.getExercises().add(exercise);
					}
					// This reaches the activity's DataSetObserver, which recomputes the total
					// time.
					AbilicaExercisesAdapter.this.notifyDataSetChanged();
				} else {
					Log.d("score", "Error: " + e.getMessage());
				}
			}
		});
	}

	public AbilicaExercisesAdapter(Activity activity, MyProgram myProgram) {
		this.activity = activity;
		this.myProgram = myProgram;
	}

	public void downloadMyProgramExercises() {
		this.showProgress();

		// Entries are decoded straight from these stored objects, so how complete each one is
		// depends on what the program object already holds.
		List<ParseObject> exercises = this.myProgram.getParseObject().getList("exercises");
		Log.i(TAG, " Excercise count: " + (exercises != null ? exercises.size() : 0));

		ParseQuery<ParseObject> exercisesQuery = ParseQuery.getQuery("MyExercise");

		if (exercises != null) {

			// Entries are decoded from the objects stored on the program itself; the MyExercise
			// query built above is never run.
			myProgram.getExercises().clear();

			for (int i = 0; i < exercises.size(); i++) {
				Log.i(TAG, " exercise id: " + exercises.get(i).getObjectId());

				ParseObject myExerciseObject = exercises.get(i);
				MyExercise myExercise = new MyExercise();
				myExercise.decode(myExerciseObject);

				myProgram.getExercises().add(myExercise);
			}
			AbilicaExercisesAdapter.this.notifyDataSetChanged();
		}
		dialog.dismiss();
	}

	@Override
	public int getCount() {
		// One of program and myProgram must be non-null, since the MyProgram branch is taken
		// whenever program is null.
		return this.program != null ? program.getExercises().size() : myProgram.getExercises().size();
	}

	@Override
	public Object getItem(int index) {
		// The position itself is returned, not the exercise.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {

		// A view is inflated only when there is none to reuse, and both texts are set on every
		// call, so reused rows show the right exercise.
		if (view == null) {
			LayoutInflater layout = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layout.inflate(R.layout.abilica_exercises_cell, null);
			view.setMinimumHeight(ScreenUtils.convertDpToPixels(this.activity, 50));
		}

		TextView duration = (TextView) view.findViewById(R.id.duration);
		TextView name = (TextView) view.findViewById(R.id.name);

		int seconds = 0;

		if (this.program != null) {
			Exercise exercise = program.getExercises().get(index);
			name.setText((index + 1) + ". " + exercise.getName());
			seconds = exercise.getSecondsDuration();
		} else if (this.myProgram != null) {
			MyExercise ex = myProgram.getExercises().get(index);
			Exercise exercise = ex.getExercise();
			name.setText((index + 1) + ". " + exercise.getName());
			seconds = exercise.getSecondsDuration();
		}

		// Formatter for å vise 1:30 min istedenfor 90 sek
		int minutes = (int) Math.floor(seconds / 60);
		// For example, 65 s gives minutes 1 and seconds 5, padded to "1:05 min".
		seconds -= minutes * 60;
		String displayDuration = "" + minutes + ":" + (seconds < 10 ? "0" : "") + "" + seconds + " min";
		duration.setText(displayDuration);

		return view;
	}

	public void showProgress() {
		this.dialog = new ProgressDialog(this.activity);
		// Because the dialog can be cancelled, the user may dismiss it early, and the query's
		// callback still runs and updates the list.
		this.dialog.setCancelable(true);
		this.dialog.setMessage("Loading content");
		this.dialog.show();
	}
}
