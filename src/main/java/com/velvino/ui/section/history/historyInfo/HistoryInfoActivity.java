/*
 * Shows one history entry: a list of its training's exercises, its duration, a points figure and a
 * colour gradient. A caller passes the History through the static startActivity, which keeps it in
 * a static field that onCreate reads later, so startActivity must run before the screen is built.
 * The list rows come from HistoryInfoAdapter, and tapping a row opens that exercise's info screen.
 */
package com.velvino.ui.section.history.historyInfo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.Exercise;
import com.velvino.domain.History;
import com.velvino.managers.FontsManager;
import com.velvino.ui.section.circle.programs.exercises.info.AbilicaExerciseInfoActivity;
import com.velvino.utils.DateUtils;
import com.core.ui.activity.BackPageActivity;

public class HistoryInfoActivity extends BackPageActivity
{
	/**
	 * Shared by every instance and set only by startActivity, so each launch replaces the entry
	 * the previous one left here.
	 */
	private static History history;
	
	public static void startActivity(Activity parentActivity, History history)
	{
		// Stored before the intent is sent because the intent carries no extras, and onCreate can
		// find the entry only in this field.
		HistoryInfoActivity.history = history;
		Intent myIntent = new Intent(parentActivity, HistoryInfoActivity.class);
		parentActivity.startActivity(myIntent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState, "My Colour Info");
		// Rebuilt after the process was ended, the screen has lost its history and closes.
		if (history == null)
		{
			finish();
			return;
		}
		
		this.setMainView(R.layout.history_info_view);
		
		ListView historyInfoList = (ListView) findViewById(R.id.history_info_list);
		historyInfoList.setAdapter(new HistoryInfoAdapter(this, history));
		historyInfoList.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) 
			{
				// The clicked row's exercise, as the adapter lists it.
				AbilicaExerciseInfoActivity.startActivity(
						HistoryInfoActivity.this, 
						(Exercise) adapterView.getItemAtPosition(position));
			}
		});
		
		TextView durationLabel = (TextView) findViewById(R.id.duration_text);
		durationLabel.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		TextView pointEarnedLabel = (TextView) findViewById(R.id.point_earned_text);
		pointEarnedLabel.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		
		TextView durationText = (TextView) findViewById(R.id.duration_value);
		durationText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		// The duration is held in seconds and formatted for display by DateUtils.
		durationText.setText(DateUtils.stringTimeFromSeconds(history.getDuration()));
		
		TextView pointEarned = (TextView) findViewById(R.id.point_earned_value);
		pointEarned.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		// Points are the whole minutes of the duration, found by integer division: 150 seconds
		// gives 2, and 59 seconds gives 0.
		pointEarned.setText(String.valueOf(history.getDuration()/60));
		
		ImageView colorGradient = (ImageView) findViewById(R.id.color_gradient);
		// AppFacade picks the gradient image from the training's progress points.
		colorGradient.setImageResource(AppFacade.getInstance().getColorGradient(history.getTraining().getProgressPoints()));
	}
}
