/*
 * Shows the exercises of one program as a checkable list and adds each checked exercise, wrapped
 * in a new MyExercise, to the exercise list of the program being built. startActivity puts the
 * chosen Program and the target MyProgram in static fields before launching, because the intent
 * carries no extras; onCreate reads them. Pressing add copies the checked entries by index from
 * the adapter's boolean array, then closes the screen. Both back paths reopen the program picker
 * with the same MyProgram.
 */
package com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velvino.R;
import com.velvino.domain.Exercise;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.velvino.domain.Program;
import com.core.ui.activity.BackPageActivity;

public class SelectExerciseActivity extends BackPageActivity {
	
	private static final String TAG = "SelectExerciseActivity";
	
	private ListView exerciseList;
	
	/**
	 * Static so startActivity can hand them to the new instance; they stay set after this screen
	 * closes and are replaced by the next startActivity call.
	 */
	private static Program program;
	private static MyProgram myProgram;
	
	/**
	 * Must be used instead of a plain intent, since onCreate depends on the fields set here.
	 */
	public static void startActivity(Activity parentActivity, MyProgram myProgram, Program program) {
		SelectExerciseActivity.myProgram = myProgram;
		SelectExerciseActivity.program = program;
		Intent intent = new Intent(parentActivity, SelectExerciseActivity.class);
		parentActivity.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Rebuilt after the process was ended, the screen has lost its program and closes.
		super.onCreate(savedInstanceState, program == null ? "" : program.getName());
		if (program == null) {
			finish();
			return;
		}
		setMainView(R.layout.select_exercise_view);

		exerciseList = (ListView) findViewById(R.id.exercise_list);
		// The adapter sizes its selection array from this same list, so index i there matches
		// program.getExercises().get(i) in onAddExercise.
		exerciseList.setAdapter(new SelectExerciseAdapter(this, program.getExercises()));
		
		RelativeLayout addExerciseButton = (RelativeLayout) findViewById(R.id.add_exercise_button);
		addExerciseButton.setOnClickListener(onAddExercise);
		
	}

	private View.OnClickListener onAddExercise = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			boolean[] selectedExercise = ((SelectExerciseAdapter) exerciseList.getAdapter()).getSelectedItem();
			// Order follows the list: with items 0 and 2 of three checked, two MyExercise objects
			// are appended, for exercise 0 then 2, after those already in myProgram. With none
			// checked nothing is added, but the screen still closes.
			for (int i = 0; i < selectedExercise.length; i++)
				if (selectedExercise[i]) {
					MyExercise exercise = new MyExercise();
					Log.i(TAG, "MyExercise: " + exercise);
					
					Log.i(TAG, "Program: " + program);
					Exercise ex = program.getExercises().get(i);
					Log.i(TAG, "Exercise: " + ex);
					
					exercise.setExercise(ex);
					
					Log.i(TAG, "MyProgram: " + myProgram);
					Log.i(TAG, "MyProgram.exercises: " + myProgram.getExercises());
					
					myProgram.getExercises().add(exercise);
				}
					
			finish();
			
		}
	};
	
	@Override
	protected void onBack() {
		// Reopening the picker before closing lets the user choose another program for the same
		// MyProgram.
		SelectProgramActivity.startActivity(this, myProgram);
		super.onBack();
	}
	
	@Override
	public void onBackPressed() {
		SelectProgramActivity.startActivity(this, myProgram);
		finish();
	}
}
