/*
 * Lists the exercises of a History's training as one numbered row each. The exercises come from
 * the training's program or, when that is null, from getMyProgram(). getCount and getItem make the
 * same choice, so the count and the items always come from the same list. Each row's colour
 * depends on how its position compares with the training's current exercise index.
 */
package com.velvino.ui.section.history.historyInfo;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.domain.Exercise;
import com.velvino.domain.History;
import com.velvino.utils.ScreenUtils;

public class HistoryInfoAdapter extends BaseAdapter 
{
	private Activity activity;
	private History history;

	public HistoryInfoAdapter(Activity activity, History history)
	{
		this.activity = activity;
		this.history = history;
	}

	@Override
	public int getCount() 
	{
		// The count falls back to getMyProgram() when there is no program, and so does getView.
		return history.getTraining().getProgram() != null ? 
				history.getTraining().getProgram().getExercises().size() :
				history.getTraining().getMyProgram().getExercises().size();
	}

	@Override
	public Object getItem(int position) 
	{
		// Program items are cast straight to Exercise, while getMyProgram() items wrap their
		// exercise and are unwrapped with getExercise().
		return history.getTraining().getProgram() != null ?
				(Exercise) history.getTraining().getProgram().getExercises().get(position) :
				history.getTraining().getMyProgram().getExercises().get(position).getExercise();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View view = convertView;

		if (view == null)
		{
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.history_info_cell, null);
			// A minimum height of 50 dp, converted to pixels, is set only when a cell is first
			// inflated, and recycled cells keep it.
			view.setMinimumHeight(ScreenUtils.convertDpToPixels(this.activity, 50.0F));
		}
		
		Exercise exercise = (Exercise) getItem(position);

		TextView name = (TextView) view.findViewById(R.id.name);
		// Numbering is one-based: position 0 shows "1. " before the name.
		name.setText((position+1) + ". " + exercise.getName());
		// Rows before the current exercise index are black and the rest are gray; with index 3,
		// rows numbered 1 to 3 are black and rows from 4 on are gray.
		name.setTextColor(position >= history.getTraining().getCurrentExerciseIndex() ? Color.GRAY : Color.BLACK);
		
		return view;
	}
}
