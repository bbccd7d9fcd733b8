/*
 * List adapter that shows one row per Program from the list it is given, reading each entry's name
 * and description by position. Rows are inflated once and then reused, and their texts are
 * refilled on every getView call.
 */
package com.velvino.ui.section.circle.programs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.domain.Program;
import com.velvino.managers.FontsManager;
import com.velvino.utils.ScreenUtils;

import java.util.ArrayList;

/**
 * One row per program: its name and description in the chosen language.
 */
public class AbilicaProgramsAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Program> programs;

	public AbilicaProgramsAdapter(Context context, ArrayList<Program> programs) {
		this.context = context;
		this.programs = programs;
	}

	@Override
	public int getCount() {
		return programs.size();
	}

	@Override
	public Object getItem(int index) {
		// Returns the position, not the Program. Code that needs the program must index the same
		// list this adapter was built with.
		return index;
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	@Override
	public View getView(int index, View view, ViewGroup parent) {
		// Only a new row is inflated and given its 50 dp minimum height; a recycled row keeps
		// both.
		if (view == null) {
			LayoutInflater layout = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layout.inflate(R.layout.abilica_program_cell, null);
			view.setMinimumHeight(ScreenUtils.convertDpToPixels(context, 50));
		}

		// The index comes straight from the list, so the list must not shrink while it is
		// displayed, or get throws.
		Program program = programs.get(index);

		TextView name = (TextView) view.findViewById(R.id.name);
		name.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
		name.setText(program.getName());

		TextView description = (TextView) view.findViewById(R.id.description);
		// The description uses the regular face and the name the semi-bold one; both are set on
		// every call because rows are reused.
		description.setTypeface(FontsManager.getInstance().getFont("AauxNext-Regular.ttf"));
		description.setText(program.getDescription());

		return view;
	}
}
