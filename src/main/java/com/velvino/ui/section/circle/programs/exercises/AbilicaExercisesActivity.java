/*
 * Shows a program's exercise list and lets the user pick a break length and a number of rounds
 * before starting a workout. The static launchers store the chosen Program or MyProgram and the
 * name of the screen to return to in static fields, and onCreate reads them, so a launcher must
 * run before the activity is created. For a MyProgram, downloadMyExercises first fills its
 * exercises from the server and then opens this screen. onCreate builds a Training, two
 * NumberPickerControllers and the list adapter, and both picker changes and adapter data changes
 * recompute the total time shown. The start button hands the Training to WorkoutActivity, while
 * both back paths reopen the screen named by parentActivityName.
 */
package com.velvino.ui.section.circle.programs.exercises;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.Exercise;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Program;
import com.velvino.domain.Training;
import com.velvino.managers.ActivityManager;
import com.velvino.managers.FontsManager;
import com.velvino.managers.MusicManager;
import com.velvino.ui.section.circle.myPrograms.createProgram.CreateProgramActivity;
import com.velvino.ui.section.circle.programs.exercises.info.AbilicaExerciseInfoActivity;
import com.velvino.ui.section.circle.programs.exercises.workout.WorkoutActivity;
import com.velvino.utils.DateUtils;
import com.velvino.utils.ScreenUtils;
import com.core.ui.activity.BackPageActivity;
import com.core.ui.view.NumberPickerController;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * onChangeValue, the interface's callback, recomputes the total time whenever it is called.
 */
public class AbilicaExercisesActivity extends BackPageActivity implements NumberPickerController.IOnChangePickerValue {

	private static final String TAG = "AbilicaExercisesActivity";

	/**
	 * These statics outlive the activity; each launch sets one of program and myProgram and clears
	 * the other.
	 */
	private static Program program;
	private static MyProgram myProgram;
	/**
	 * Compared with "MyProgramsActivity" in onCreate and onResume to decide on the edit header and
	 * list reloads, and passed to ActivityManager when going back; null in onCreate means the
	 * statics were lost.
	 */
	private static String parentActivityName;
	/**
	 * Only the MyProgram launcher sets this; downloadMyExercises uses it both to open the screen
	 * and as the context for its error toast.
	 */
	private static Activity parentActivity;

	/**
	 * Initierer en ny AbilicaExercisesActivity
	 * 
	 * @param parentActivity
	 * @param name
	 *            navnet på aktiviteten det gås tilbake til
	 * @param program
	 */
	public static void startActivity(Activity parentActivity, String name, Program program) {

		Log.i(TAG, "StartAcitvity program");

		// parentActivity is left as it was, so downloadMyExercises still relies on the parent from a
		// MyProgram launch.
		AbilicaExercisesActivity.program = program;
		AbilicaExercisesActivity.myProgram = null;
		parentActivityName = name;

		// The intent carries no extras, because the screen's data travels only through the static
		// fields.
		Intent myIntent = new Intent(parentActivity, AbilicaExercisesActivity.class);
		parentActivity.startActivity(myIntent);
	}

	/**
	 * Initierer en ny AbilicaExercisesActivity
	 * 
	 * @param parent
	 * @param name
	 *            navnet på aktiviteten det gås tilbake til
	 * @param myProgram
	 */
	public static void startActivity(Activity parent, String name, MyProgram myProgram) {

		Log.i(TAG, "StartAcitvity myProgram");

		AbilicaExercisesActivity.myProgram = myProgram;
		AbilicaExercisesActivity.program = null;
		parentActivityName = name;
		parentActivity = parent;

		Intent myIntent = new Intent(parentActivity, AbilicaExercisesActivity.class);
		parentActivity.startActivity(myIntent);
	}

	/**
	 * Loads every MyExercise named in myProgram's "exercises" list with one OR query, then reopens
	 * this screen from parentActivity. A program without exercises opens at once, as ParseQuery.or
	 * takes no empty list of queries.
	 */
	public static void downloadMyExercises() {

		// Only the objectIds of these stored objects are used, to fetch the full MyExercise rows
		// below.
		List<ParseObject> exercises = myProgram.getParseObject().getList("exercises");
		if (exercises.isEmpty()) {
			myProgram.getExercises().clear();
			parentActivity.startActivity(new Intent(parentActivity, AbilicaExercisesActivity.class));
			return;
		}

		List<ParseQuery<ParseObject>> queries = new ArrayList<ParseQuery<ParseObject>>();

		// One equality query per id, OR'ed into a single request, so three ids give three
		// subqueries but one round trip.
		for (int i = 0; i < exercises.size(); i++) {
			ParseQuery<ParseObject> exercisesQuery = ParseQuery.getQuery("MyExercise");
			exercisesQuery.whereEqualTo("objectId", exercises.get(i).getObjectId());
			queries.add(exercisesQuery);
		}

		ParseQuery<ParseObject> query = ParseQuery.or(queries);
		// Including the pointer fields returns each linked exercise and its images filled in,
		// which the logging and the list rows read through getExercise().
		query.include("exercise");
		query.include("exercise.images");
		// The list order follows each row's "sort" value, not the order of ids in the program's
		// list.
		query.orderByAscending("sort");
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> exerciseObjects, ParseException e) {
				if (e == null) {

					Log.i(TAG, "fant alle myExercises: " + exerciseObjects.size());

					// Clearing before adding keeps repeated downloads from duplicating entries.
					myProgram.getExercises().clear();

					for (int j = 0; j < exerciseObjects.size(); j++) {

						ParseObject myExerciseObject = exerciseObjects.get(j);

						Log.i(TAG, "MyExercis.id: " + myExerciseObject.getObjectId());
						Log.i(TAG, "MyExercis.exercise.id: " + myExerciseObject.getParseObject("exercise").getObjectId());
						
						MyExercise myExercise = new MyExercise();

						myExercise.decode(myExerciseObject);

						myProgram.getExercises().add(myExercise);
					}

					// The screen opens only after a successful load; on failure the user stays on
					// the parent and sees a toast.
					Intent myIntent = new Intent(parentActivity, AbilicaExercisesActivity.class);
					parentActivity.startActivity(myIntent);

				} else {
					Log.e(TAG, "Feil i henting av myExercises: " + e);
					Toast.makeText(parentActivity, e.getMessage(), Toast.LENGTH_LONG).show();
				}

			}
		});

	}

	private Training training;
	private RelativeLayout startButton;
	private RelativeLayout musicButton;
	private TextView totalTimeView;
	private ListView exerciseList;

	private NumberPickerController secondsNumberPicker;
	private NumberPickerController timesNumberPicker;
	private NumberPickerController currentShowPicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		Log.i(TAG, "onCreate");

		// The title is the program's name, or empty for a MyProgram.
		super.onCreate(savedInstanceState, program == null ? "" : program.getName());
		// Rebuilt after the process was ended, the screen has lost its program and closes.
		if (parentActivityName == null) {
			finish();
			return;
		}

		setMainView(R.layout.abilica_exercises_view);

		RelativeLayout mainView = (RelativeLayout) findViewById(R.id.abilica_exercise_view);
		// A press anywhere on the background closes any open picker; returning false lets the
		// event go on to other handlers.
		mainView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					hidePlusMinusButton();
				}
				return false;
			}
		});

		// Exactly one of program and myProgram is non-null after either launcher, and the Training
		// gets both as they are.
		training = new Training();
		training.setProgram(program);
		training.setMyProgram(myProgram);

		/**
		 * Initierer all dataen som må til rundt i views.
		 */
		secondsNumberPicker = new NumberPickerController(AbilicaExercisesActivity.this, (ImageButton) findViewById(R.id.seconds_plus_button), (ImageButton) findViewById(R.id.seconds_minus_button), (ImageButton) findViewById(R.id.seconds_button), (TextView) findViewById(R.id.seconds_text));
		// The seconds picker sets the break between exercises: 0 to 50 in steps of 5, starting at
		// 30.
		secondsNumberPicker.setMinValue(0);
		secondsNumberPicker.setMaxValue(50);
		secondsNumberPicker.setCurrentValue(30);
		secondsNumberPicker.setStep(5);
		
		// The times picker sets the number of rounds, from 1 to 20.
		timesNumberPicker = new NumberPickerController(AbilicaExercisesActivity.this, (ImageButton) findViewById(R.id.times_plus_button), (ImageButton) findViewById(R.id.times_minus_button), (ImageButton) findViewById(R.id.times_button), (TextView) findViewById(R.id.times_text));
		timesNumberPicker.setMinValue(1);
		timesNumberPicker.setMaxValue(20);
		timesNumberPicker.setCurrentValue(1);
		timesNumberPicker.setStep(1);
		
		startButton = (RelativeLayout) findViewById(R.id.start_button);
		startButton.setOnClickListener(onStart);
		
		TextView startButtonText = (TextView) findViewById(R.id.start_button_text);
		startButtonText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));

		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View musicHeader = layoutInflater.inflate(R.layout.music_header, null);
		RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header_view);
		musicHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		headerView.addView(musicHeader);

		musicButton = (RelativeLayout) findViewById(R.id.music_button);
		musicButton.setOnClickListener(onMusic);

		// Only a screen reached from "MyProgramsActivity" gets the edit button.
		if (parentActivityName.equals("MyProgramsActivity")) {
			View plusHeader = layoutInflater.inflate(R.layout.plus_header, null);
			plusHeader.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
			headerView.addView(plusHeader);

			RelativeLayout editButton = (RelativeLayout) plusHeader.findViewById(R.id.button_edit_plus);
			editButton.setOnClickListener(onEdit);

			TextView headerText = (TextView) findViewById(R.id.header_text);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// Side margins of 60 dp and 100 dp narrow the title beside the added header buttons.
			params.setMargins(ScreenUtils.convertDpToPixels(this, 60), 0, ScreenUtils.convertDpToPixels(this, 100), 0);
			headerText.setLayoutParams(params);
		}

		totalTimeView = (TextView) findViewById(R.id.total_time_text);
		// Both the Training and the pickers must exist before this call, since it reads both.
		calculateTotalTime();
		initList();

	}

	@Override
	public void onChangeValue() {
		calculateTotalTime();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so a MyProgram list is built twice at start;
		// each later resume rebuilds it from myProgram's list as it stands.
		if (parentActivityName.equals("MyProgramsActivity")) {
			initList();
		}
	}

	/**
	 * Each call makes a new adapter; for a Program its constructor starts a fresh download, whose
	 * update then reaches the observer registered below.
	 */
	private void initList() {

		Log.i(TAG, "initList");

		exerciseList = (ListView) findViewById(R.id.abilica_exercises_list);
		if (program != null) {
			exerciseList.setAdapter(new AbilicaExercisesAdapter(this, program));
		} else if (myProgram != null) {
			exerciseList.setAdapter(new AbilicaExercisesAdapter(this, myProgram));
		}
		// A program's exercises arrive after the list is shown, so the total follows them.
		exerciseList.getAdapter().registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				calculateTotalTime();
			}
		});

		// A touch counts as a tap when it lifts less than 10 px from where it went down; for
		// example, down at (100,200) and up at (106,208) is exactly 10 px away, so it opens
		// nothing.
		exerciseList.setOnTouchListener(new View.OnTouchListener() {
			private PointF lastPosition;
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					lastPosition = new PointF(event.getX(), event.getY());
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					int position = exerciseList.pointToPosition((int)event.getX(),(int)event.getY());
					float distance = (float) Math.sqrt(Math.pow(event.getX() - lastPosition.x, 2) + Math.pow(event.getY() - lastPosition.y, 2));
					// Only Program rows open the info screen; tapping a MyProgram row just closes
					// any open picker.
					if(program != null && position >= 0 && position < program.getExercises().size() && distance < 10){
						AbilicaExerciseInfoActivity.startActivity(AbilicaExercisesActivity.this,program.getExercises().get(position));
					}
				}
				hidePlusMinusButton();
				return false;
			}
		});

	}

	/**
	 * The total is the sum over exercises of (duration + break) × rounds, minus one break. For
	 * example, 40 s and 60 s exercises with a 30 s break and 2 rounds give (70 + 90) × 2 = 320,
	 * less 30 = 290 s. Copying the picker values into the Training first keeps it in step with
	 * what is shown.
	 */
	private void calculateTotalTime() {
		training.setTimes(timesNumberPicker.getCurrentValue());
		training.setBreakDuration(secondsNumberPicker.getCurrentValue());

		int countSeconds = 0;

		if (program != null) {
			for (Exercise ex : program.getExercises()) {
				countSeconds += (ex.getSecondsDuration() + secondsNumberPicker.getCurrentValue()) * timesNumberPicker.getCurrentValue();
			}
		} else if (myProgram != null) {
			for (MyExercise ex : myProgram.getExercises()) {
				Exercise exercise = ex.getExercise();
				countSeconds += (exercise.getSecondsDuration() + secondsNumberPicker.getCurrentValue()) * timesNumberPicker.getCurrentValue();
			}
		}

		// trekk fra pause på slutten (den er ikke med i varigheten)
		countSeconds = Math.max(0, countSeconds - secondsNumberPicker.getCurrentValue());

		totalTimeView.setText(DateUtils.stringTimeFromSeconds(countSeconds));
		totalTimeView.postInvalidate();
	}

	/**
	 * Starter treningsøkten.
	 */
	private View.OnClickListener onStart = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			hidePlusMinusButton();

			// Copied again so the Training holds the current picker values even if no recompute
			// ran after the last change.
			training.setBreakDuration(secondsNumberPicker.getCurrentValue());
			training.setTimes(timesNumberPicker.getCurrentValue());

			/**
			 * Velger musikk for økten.
			 */
			MusicManager.getInstance().generatePlaylist();

			AppFacade.getInstance().setChangeLevel(false);
			WorkoutActivity.startActivity(AbilicaExercisesActivity.this, training);

			// Finishing here means leaving the workout does not come back to this list.
			finish();
		}
	};

	/**
	 * Initiere Music button
	 */
	private View.OnClickListener onMusic = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			hidePlusMinusButton();

			ActivityManager.startActivity(AbilicaExercisesActivity.this, "MyMusicActivity");
		}
	};

	/**
	 * Initiere Edit button
	 */
	private View.OnClickListener onEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This handler is attached only when the edit header was added, which happens only for
			// a screen reached from "MyProgramsActivity".
			CreateProgramActivity.startActivity(AbilicaExercisesActivity.this, myProgram);
			finish();
		}
	};

	@Override
	protected void onBack() {
		hidePlusMinusButton();
		// The parent screen is opened by name before BackPageActivity's own back handling runs.
		ActivityManager.startActivity(this, parentActivityName);
		super.onBack();
	}

	@Override
	public void onBackPressed() {
		// The hardware back key does the same as onBack but finishes directly instead of calling
		// the superclass.
		hidePlusMinusButton();
		ActivityManager.startActivity(this, parentActivityName);
		finish();
	}

	public void hidePlusMinusButton() {
		if (currentShowPicker != null) {
			currentShowPicker.setActive(false);
		}
	}

	public NumberPickerController getCurrentShowPicker() {
		return this.currentShowPicker;
	}

	/**
	 * Switching the active picker deactivates the previous one, so at most one is active at a
	 * time.
	 */
	public void setCurrentShowPicker(NumberPickerController current) {
		if (currentShowPicker != null) {
			currentShowPicker.setActive(false);
		}
		currentShowPicker = current;
	}

}
