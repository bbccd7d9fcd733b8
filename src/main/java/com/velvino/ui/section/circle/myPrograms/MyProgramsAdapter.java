/*
 * Supplies rows for the programs list. Row 0 is a fixed "Create New" entry, and each following row
 * shows the program at index position minus 1. Programs are fetched from Parse for the current
 * user, skipping ones marked deleted and ordered by "sort", and the loaded list is passed to the
 * app model. In delete state, program rows get delete and move buttons. Delete removes the server
 * object and then the local entry; move passes the program index to the DragListener on touch
 * down.
 */
package com.velvino.ui.section.circle.myPrograms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.MyProgram;
import com.core.ui.view.list.DragListener;
import com.parse.DeleteCallback;
import com.parse.FindCallback;
import com.parse.ParseAnalytics;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyProgramsAdapter extends BaseAdapter {
	private static final String TAG = "MyProgramsAdapter";

	private ArrayList<MyProgram> myPrograms;
	private Activity activity;
	private boolean isDeleteState;
	private DragListener dragListener;
	private ProgressDialog dialog;

	public MyProgramsAdapter(Activity activity, DragListener dragListener) {
		this.activity = activity;
		this.dragListener = dragListener;
		// The list starts empty, so getCount is 1 until the download callback fills it.
		this.myPrograms = new ArrayList<MyProgram>();
		download();
	}

	@Override
	public int getCount() {
		// The extra row is Create New, so an empty list still shows one row.
		return myPrograms.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not a program.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;
		if (!isDeleteState) {
			LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = vi.inflate(R.layout.my_program_cell, null);
		} else {
			// Row 0 always uses the plain cell, even in delete state, so Create New never gets
			// delete or move buttons.
			if (position == 0) {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.my_program_cell, null);
			} else {
				LayoutInflater vi = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.my_program_edit_cell, null);

				ImageButton deleteButton = (ImageButton)view.findViewById(R.id.delete_button);
				// Both listeners get the program index, e.g. adapter row 1 refers to program 0.
				deleteButton.setOnClickListener(new OnDeleteClickListener(position - 1));

				ImageButton moveButton = (ImageButton)view.findViewById(R.id.move_button);
				moveButton.setOnTouchListener(new OnMoveTouchListener(position - 1));
			}
		}

		TextView name = (TextView)view.findViewById(R.id.name);
		TextView description = (TextView)view.findViewById(R.id.description);

		if (position == 0) {
			name.setText("Create New");
			description.setText("Create New Training Program");
		} else {
			name.setText(myPrograms.get(position - 1).getName());
			description.setText(myPrograms.get(position - 1).getDescription());
		}

		ImageView image = (ImageView)view.findViewById(R.id.image);
		image.setBackgroundResource(R.drawable.icon_abilica);

		return view;
	}

	public void download() {
		// The dialog is shown before the query and closed first in the callback, whether the query
		// succeeds or fails.
		showProgress();
		Log.i(TAG, "loadDataStore");
		ParseQuery<ParseObject> query = ParseQuery.getQuery("MyProgram");
		query.whereEqualTo("user", ParseUser.getCurrentUser());
		// Only objects whose "deleted" field equals true are excluded.
		query.whereNotEqualTo("deleted", true);
		query.orderByAscending("sort");
		// The exercises pointers and each one's exercise are fetched along with the program.
		query.include("exercises");
		query.include("exercises.exercise");
		// With CACHE_THEN_NETWORK the callback can run twice, first with cached data and then with
		// the network result.
		query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
		query.findInBackground(new FindCallback<ParseObject>() {
			public void done(List<ParseObject> scoreList, ParseException e) {
				dialog.cancel();
				dialog.dismiss();
				if (e == null) {
					Log.i(TAG, "Retrieved MyPrograms " + scoreList.size() + " scores");

					if (scoreList.size() == 0) {
						Log.i(TAG, "No objects, go to download: " + e);
					}
					// The list is cleared before it is rebuilt, so a second callback replaces the
					// programs rather than adding them again.
					myPrograms.clear();
					for (int i = 0; i < scoreList.size(); i++) {
						ParseObject ob = scoreList.get(i);
						Log.i(TAG, "MyProgram objectid: " + ob.getObjectId());
						MyProgram myProgram = new MyProgram();
						myProgram.decode(ob);
						myPrograms.add(myProgram);
					}

					AppFacade.getInstance().getModel().setMyPrograms(myPrograms);

					notifyDataSetChanged();
				} else {
					Log.e(TAG, "Error: her " + e.getMessage() + " code: " + e.getCode());
					Map<String, String> dimensions = new HashMap<String, String>();

					// Report the error to Parse analytics
					dimensions.put("code", Integer.toString(e.getCode()));
					dimensions.put("class", MyProgramsAdapter.class.toString());

					ParseAnalytics.trackEvent("error", dimensions);

					// A cache miss only means no cached result existed; the list is redrawn with
					// what it already holds.
					if (e.getCode() == ParseException.CACHE_MISS) {
						Log.i(TAG, "Henter online siden feil");
						notifyDataSetChanged();
					}
				}
			}
		});
	}

	public void update() {

	}

	public void setDeleteState(boolean isDeleteState) {
		this.isDeleteState = isDeleteState;
	}

	public boolean isDeleteState() {
		return isDeleteState;
	}

	private class OnDeleteClickListener implements View.OnClickListener {
		private int position;

		public OnDeleteClickListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if (myPrograms.size() != 0) {
				// The index was fixed when the row was built in getView.
				final MyProgram ob = myPrograms.get(position);
				ob.getParseObject().deleteInBackground(new DeleteCallback() {
					public void done(ParseException e) {
						// The program is removed locally even when the server delete reports an
						// error. It is removed by identity, as rows may have moved since the tap.
						myPrograms.remove(ob);
						if (myPrograms.size() == 0) {
							isDeleteState = false;
						}
						notifyDataSetChanged();
					}
				});
			}
		}
	}

	private class OnMoveTouchListener implements View.OnTouchListener {
		private int position;

		public OnMoveTouchListener(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only touch down starts a drag, and returning true consumes that event.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				dragListener.onStartDrag(position);
				return true;
			}
			return false;
		}
	}

	public void showProgress() {
		// Each call creates a new dialog and keeps it in the field that the download callback
		// closes.
		dialog = new ProgressDialog(activity);
		dialog.setCancelable(true);
		dialog.setMessage("Loading content");

		dialog.show();
	}
}
