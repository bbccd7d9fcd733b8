/*
 * List adapter over a fixed array of category names. The list asks for the count, then calls
 * getView for each visible position, which inflates a row only when none is handed back for reuse.
 */
package com.velvino.ui.section.circle;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.managers.FontsManager;
import com.velvino.utils.ScreenUtils;

/**
 * One row per program category name.
 */
public class AbilicaTypeAdapter extends BaseAdapter {

	private Activity activity;
	private String[] names;

	public AbilicaTypeAdapter(Activity activity, String[] names) {
		this.activity = activity;
		this.names = names;
	}

	@Override
	public int getCount() {
		return names.length;
	}

	@Override
	public Object getItem(int index) {
		return names[index];
	}

	@Override
	public long getItemId(int index) {
		// The position doubles as the id, so ids only stay meaningful while the array keeps its
		// order.
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// A recycled row already has its layout and minimum height, so only a fresh row is
		// inflated and sized. Text and typeface are set on every call, because a reused row still
		// shows another position's name.
		if (view == null) {
			LayoutInflater layout = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layout.inflate(R.layout.abilica_type_cell, null);
			// At a density of 2.0 this gives a minimum height of 100 px.
			view.setMinimumHeight(ScreenUtils.convertDpToPixels(activity, 50));
		}

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		name.setText(names[index]);

		return view;
	}
}
