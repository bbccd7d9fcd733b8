/*
 * Feeds a ListView with numbered exercise rows, each with an info button and a tap area that
 * toggles a check mark. Selection is kept in a boolean array parallel to the exercise list,
 * created once in the constructor. A tap flips the row's entry and calls notifyDataSetChanged so
 * getView redraws the check marks. The owning activity reads the array through getSelectedItem.
 */
package com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.domain.Exercise;
import com.velvino.ui.section.circle.programs.exercises.info.AbilicaExerciseInfoActivity;
import com.velvino.utils.ScreenUtils;

import java.util.ArrayList;

public class SelectExerciseAdapter extends BaseAdapter {

	private Activity activity;
	private ArrayList<Exercise> exercises;
	/**
	 * One flag per exercise at the same index; its length is fixed to the list size at
	 * construction.
	 */
	private boolean[] selectedExercise;
	
	public SelectExerciseAdapter(Activity activity, ArrayList<Exercise> exercises) {
		this.activity = activity;
		this.exercises = exercises;
		selectedExercise = new boolean[exercises.size()];
		
		// A new boolean array already holds false, so every row starts unchecked either way.
		for (int i = 0; i < selectedExercise.length; i ++)
			selectedExercise[i] = false;
	}
	
	@Override
	public int getCount() {
		return exercises.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the Exercise at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Rows are recycled: inflation and the 50 dp minimum height happen once per view, while
		// text, listeners and the check mark are set on every call, because a reused view still
		// shows the previous row.
		if (convertView == null) {
			LayoutInflater mInflater;
			
			mInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = mInflater.inflate(R.layout.select_exercise_cell, null);
			convertView.setMinimumHeight(ScreenUtils.convertDpToPixels(this.activity, 50.0F));
		}
		
		TextView name = (TextView) convertView.findViewById(R.id.name);
		// Numbering is 1-based: position 0 shows as "1. " before the name.
		name.setText(String.valueOf(position+1) + ". " + exercises.get(position).getName());

		ImageButton infoButton = (ImageButton) convertView.findViewById(R.id.info_button);
		// Fresh listeners on each bind capture this row's exercise and position, not the ones of
		// the row the view last showed.
		infoButton.setOnClickListener(new OnInfoClickListener(exercises.get(position)));

		RelativeLayout cellButton = (RelativeLayout) convertView.findViewById(R.id.select_exercise_button);
		cellButton.setOnClickListener(new OnCellClickListener(position));
		
		ImageView checkBox = (ImageView) convertView.findViewById(R.id.check_box);
		// INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
		// shift when toggled.
		if (selectedExercise[position])
			checkBox.setVisibility(View.VISIBLE); else checkBox.setVisibility(View.INVISIBLE);
		
		return convertView;
	}
	
	private class OnCellClickListener implements View.OnClickListener {

		private int position;

		public OnCellClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			// Click callbacks already arrive on the UI thread, where runOnUiThread runs the
			// Runnable at once.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					select(position);
				}
			});
		}
	}

	private class OnInfoClickListener implements View.OnClickListener {

		private Exercise exercise;

		public OnInfoClickListener(Exercise exercise) {
			this.exercise = exercise;
		}

		@Override
		public void onClick(View v) {
			AbilicaExerciseInfoActivity.startActivity(activity, exercise);
		}
	}
	
	/**
	 * A toggle: tapping the same row twice leaves it unchecked again.
	 */
	private void select(int position) {
		selectedExercise[position] = !selectedExercise[position];
		this.notifyDataSetChanged();
	}
	
	/**
	 * Returns the live array rather than a copy, so the caller sees every tap made so far.
	 */
	public boolean[] getSelectedItem() {
		return selectedExercise;
	}
}
