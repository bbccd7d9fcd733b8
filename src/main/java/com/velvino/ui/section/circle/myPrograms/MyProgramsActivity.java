/*
 * Lists the user's programs under a leading "Create New" row and opens either a program's
 * exercises or the creation screen on tap. It also lets the user delete and reorder programs in an
 * edit mode. One touch listener on the list sends each event to drag handling while a program is
 * being moved, and to gesture and tap handling otherwise; left and right swipes switch the
 * adapter's delete state off and on. A drag starts when the adapter calls onStartDrag, which
 * removes the program from the shared AppFacade list and shows a floating copy. Releasing
 * reinserts the program at the row under the finger, while cancel or pause puts it back at its old
 * index. Leaving edit mode writes each program's list index to its "sort" field and saves them all
 * in the background.
 */
package com.velvino.ui.section.circle.myPrograms;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.domain.MyProgram;
import com.velvino.ui.section.circle.myPrograms.createProgram.CreateProgramActivity;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.utils.ScreenUtils;
import com.core.ui.activity.BackPageActivity;
import com.core.ui.gesture.ListGestureDetector;
import com.core.ui.view.list.DragListener;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class MyProgramsActivity extends BackPageActivity implements ListGestureDetector.OnListGestureDelegate,
		DragListener {
	private static final String TAG = "MyProgramsActivity";

	/**
	 * Touch states: NONE when idle, MOVE while a program is being dragged, and SCROLL once the
	 * finger has travelled far enough that its release no longer counts as a tap.
	 */
	private final static int STATE_NONE = -1;
	private final static int STATE_MOVE = 0;
	private final static int STATE_SCROLL = 1;

	private ListView myProgramList;
	private RelativeLayout editButton;

	/**
	 * Floating copy of the dragged row, drawn over the list and moved by changing its top margin.
	 */
	private RelativeLayout moveItemView;
	private int currentState;
	/**
	 * Together with insertProgram, records the dragged program and the index it was removed from,
	 * so a cancel or pause can put it back.
	 */
	private int oldPosition;
	private MyProgram insertProgram;
	/**
	 * Set by onPause so that onResume knows the screen is being returned to.
	 */
	private boolean isPaused;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, "My programs");

		setMainView(R.layout.my_programs_view);
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The save header replaces the page header contents; its button is relabelled "Edit" and
		// works as the Edit/Done toggle.
		View saveHeader = inflater.inflate(R.layout.save_header, null);
		RelativeLayout headerView = (RelativeLayout)findViewById(R.id.header_view);
		saveHeader.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		headerView.addView(saveHeader);
		TextView editButtonName = (TextView)findViewById(R.id.save_button_name);
		editButtonName.setText("Edit");

		editButton = (RelativeLayout)findViewById(R.id.save_button);
		editButton.setOnClickListener(onEdit);

		myProgramList = (ListView)findViewById(R.id.my_program_list);

		// Constructing the adapter starts the program download at once.
		myProgramList.setAdapter(new MyProgramsAdapter(this, this));
		myProgramList.setOnTouchListener(onSwipeListView);

		moveItemView = (RelativeLayout)findViewById(R.id.move_list_item);

		currentState = STATE_NONE;
		isPaused = false;
	}

	@Override
	protected void onResume() {
		((MyProgramsAdapter)myProgramList.getAdapter()).update();
		// Coming back after a pause turns delete mode on, as a right swipe would, and relabels the
		// button to match.
		if (isPaused) {
			onRightSwipe();
			changeEditButton();
			isPaused = false;
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		// onStartDrag took the program out of the list, so a drag still in progress when the
		// screen pauses would lose it; it goes back at its original index instead.
		if (currentState == STATE_MOVE) {
			AppFacade.getInstance().getMyPrograms().add(oldPosition, insertProgram);
		}
		currentState = STATE_NONE;
		isPaused = true;
		super.onPause();
	}

	private View.OnTouchListener onSwipeListView = new View.OnTouchListener() {
		private GestureDetector gestureDetector;
		// Vertical travel, in touch-event pixels, from positionY before a gesture counts as a
		// scroll. positionY is the Y of the gesture's first event, or -1 when no gesture has
		// started.
		private final int MOVE_OFFSET = 25;

		private int positionY;

		{
			// The activity is passed as the delegate, so swipes detected here reach onLeftSwipe
			// and onRightSwipe.
			gestureDetector = new GestureDetector(new ListGestureDetector(MyProgramsActivity.this));
			positionY = -1;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// While dragging, every event is consumed here; otherwise false is returned so the
			// list still scrolls normally.
			if (moveItemTouch(event)) {
				return true;
			}

			defaulTouch(event);

			return false;
		}

		private void defaulTouch(MotionEvent event) {
			// Nothing here runs during a drag. When the detector reports a gesture it handled, the
			// button label is refreshed to match the new delete state.
			if (currentState != STATE_MOVE) {
				if (gestureDetector.onTouchEvent(event)) {
					changeEditButton();
				} else {
					if (positionY == -1) {
						positionY = (int)event.getY();
					}
					// Adapter position 0 is the Create New row, so program indices are one less
					// than adapter positions.
					int index = myProgramList.pointToPosition((int)event.getX(), (int)event.getY());
					// A new program is created only on release, only if the gesture did not become
					// a scroll, and only outside delete mode.
					if (index == 0 && event.getAction() == MotionEvent.ACTION_UP && currentState != STATE_SCROLL
							&& !((MyProgramsAdapter)myProgramList.getAdapter()).isDeleteState()) {
						CreateProgramActivity.startActivity(MyProgramsActivity.this, new MyProgram());						
						positionY = -1;
					} else {
						// Example: a release on adapter row 3 gives index 2, the third program. A
						// release where pointToPosition finds no row gives -1, which becomes -2
						// here and is rejected by the bounds check.
						index--;
						if (event.getAction() == MotionEvent.ACTION_UP) {
							if (currentState != STATE_SCROLL && index >= 0
									&& index < AppFacade.getInstance().getMyPrograms().size()
									&& !((MyProgramsAdapter)myProgramList.getAdapter()).isDeleteState()) {
								Log.i(TAG, "starterActivity: object: "
										+ AppFacade.getInstance().getMyPrograms().get(index).getParseObject()
												.getObjectId());
								AbilicaExercisesActivity.startActivity(MyProgramsActivity.this, "MyProgramsActivity",
										AppFacade.getInstance().getMyPrograms().get(index));
								// The list screen closes after opening the program's exercises.
								MyProgramsActivity.this.finish();
							}
							// Every release ends the gesture: the scroll flag and the start Y are
							// reset whether or not a program was opened.
							currentState = STATE_NONE;
							positionY = -1;
						}
						if (event.getAction() == MotionEvent.ACTION_MOVE) {
							// Example: if the gesture started at Y 100, a move to Y 130 is 30
							// away, which is at least 25, so the later release opens nothing.
							if (Math.abs(positionY - event.getY()) >= MOVE_OFFSET) {
								currentState = STATE_SCROLL;
							}
						}
					}
				}
			}
		}

		private boolean moveItemTouch(MotionEvent event) {
			if (currentState == STATE_MOVE) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					// The floating row is centred on the finger. Moves that would put its bottom
					// edge at or above 50 dp are ignored, so it stops near the top.
					if (event.getY() + moveItemView.getHeight() / 2 > ScreenUtils.convertDpToPixels(
							MyProgramsActivity.this, 50)) {
						Log.e(TAG, "ACTION_MOVE: getY: " + event.getY());
						RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
								moveItemView.getLayoutParams());
						params.topMargin = (int)event.getY() - moveItemView.getHeight() / 2;
						Log.e(TAG, "ACTION_MOVE: pos: " + ((int)event.getY() - moveItemView.getHeight() / 2));
						moveItemView.setLayoutParams(params);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Log.e(TAG, "ACTION_UP: eventY: " + (int)event.getY());
					int insertIndex = myProgramList.pointToPosition((int)event.getX(), (int)event.getY()) - 1;
					Log.e(TAG, "ACTION_UP: insertindex: " + insertIndex);
					// pointToPosition already counts the rows scrolled past, so no offset is added.
					// Indices at or past the end, or any drop into an empty list, append at the
					// end.
					if (insertIndex < AppFacade.getInstance().getMyPrograms().size()
							&& AppFacade.getInstance().getMyPrograms().size() != 0) {
						// Example: a drop on the Create New row gives -1 and inserts first. A drop
						// where no row is found gives pointToPosition's -1, so -2 here, and
						// appends.
						if (insertIndex == -1) {
							insertIndex = 0;
							AppFacade.getInstance().getMyPrograms().add(insertIndex, insertProgram);
						} else if (insertIndex == -2) {
							AppFacade.getInstance().getMyPrograms().add(insertProgram);
						} else {
							AppFacade.getInstance().getMyPrograms().add(insertIndex, insertProgram);
						}
					} else {
						Log.e(TAG, "ACTION_UP: insertIndex >=: " + insertIndex);
						AppFacade.getInstance().getMyPrograms().add(insertProgram);
					}
					// After any drop the floating row is hidden and the list is redrawn from the
					// updated shared list.
					currentState = STATE_NONE;
					moveItemView.setVisibility(View.GONE);
					((MyProgramsAdapter)myProgramList.getAdapter()).notifyDataSetChanged();
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					// A cancelled drag restores the program at the index it was taken from.
					AppFacade.getInstance().getMyPrograms().add(oldPosition, insertProgram);
					currentState = STATE_NONE;
					moveItemView.setVisibility(View.GONE);
					((MyProgramsAdapter)myProgramList.getAdapter()).notifyDataSetChanged();
				}
				// Returning true here consumes every event during a drag, including moves that
				// were ignored.
				return true;
			}
			return false;
		}
	};

	private View.OnClickListener onEdit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			final MyProgramsAdapter adapter = (MyProgramsAdapter)myProgramList.getAdapter();
			// Each tap toggles delete mode; the branch below runs only when the tap leaves it,
			// that is, when "Done" is pressed.
			adapter.setDeleteState(!adapter.isDeleteState());
			adapter.notifyDataSetChanged();
			if (!adapter.isDeleteState()) {
				showProgress();
				List<ParseObject> denne = new ArrayList<ParseObject>();
				for (int i = 0; i < AppFacade.getInstance().getMyPrograms().size(); i++) {
					MyProgram myProgram = AppFacade.getInstance().getMyPrograms().get(i);
					Log.i(TAG,
							"Myprogram: " + myProgram.getName() + ": " + myProgram.getParseObject().getObjectId());
					// Each program's "sort" value becomes its list index, e.g. the first program
					// gets 0. The adapter's download orders by this field, so a reload shows the
					// same order.
					myProgram.getParseObject().put("sort", i);
					denne.add(myProgram.getParseObject());
				}
				// Saved in one background call. On success the list is downloaded again; on
				// failure the error message is shown in a toast.
				ParseObject.saveAllInBackground(denne, new SaveCallback() {
					public void done(ParseException e) {
						dialog.cancel();
						dialog.dismiss();
						if (e == null) {
							Log.i(TAG, "lagret");
							adapter.download();
						} else {
							Log.e(TAG, "Feil i lagreing sort: " + e);
							Toast.makeText(MyProgramsActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
						}
					}
				});
			}
			// The label changes at once, without waiting for the save to finish.
			changeEditButton();
		}
	};

	@Override
	public void onLeftSwipe() {
		((MyProgramsAdapter)myProgramList.getAdapter()).setDeleteState(false);
		((MyProgramsAdapter)myProgramList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onRightSwipe() {
		((MyProgramsAdapter)myProgramList.getAdapter()).setDeleteState(true);
		((MyProgramsAdapter)myProgramList.getAdapter()).notifyDataSetChanged();
	}

	@Override
	public void onStartDrag(int position) {
		// The program stays out of the shared list for the whole drag, so the list shows one row
		// fewer. The drop, cancel or pause handling puts it back.
		insertProgram = AppFacade.getInstance().getMyPrograms().get(position);
		Log.e(TAG, "insertProgram: " + insertProgram);
		oldPosition = position;
		Log.e(TAG, "old position: " + position);
		AppFacade.getInstance().getMyPrograms().remove(oldPosition);
		((MyProgramsAdapter)myProgramList.getAdapter()).notifyDataSetChanged();
		TextView name = (TextView)moveItemView.findViewById(R.id.name);
		TextView description = (TextView)moveItemView.findViewById(R.id.description);

		name.setText(insertProgram.getName());
		description.setText(insertProgram.getDescription());

		ImageView image = (ImageView)moveItemView.findViewById(R.id.image);
		image.setBackgroundResource(R.drawable.icon_abilica);

		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(moveItemView.getLayoutParams());
		// Example: position 2 with the first visible row 0 gives 2 * 105 + 155 = 365 dp, converted
		// to pixels, minus half the floating row's height. Math.max keeps rows scrolled above the
		// top at a count of 0.
		params.topMargin = ScreenUtils
				.convertDpToPixels(this,
						Math.max(position - myProgramList.getFirstVisiblePosition(), 0) * 105
								+ 155) - moveItemView.getHeight() / 2;
		moveItemView.setLayoutParams(params);
		moveItemView.postInvalidate();
		moveItemView.setVisibility(View.VISIBLE);

		// From here on, the list's touch listener sends every event to the drag handling.
		currentState = STATE_MOVE;
	}

	private void changeEditButton() {
		MyProgramsAdapter adapter = (MyProgramsAdapter)myProgramList.getAdapter();
		TextView editButtonName = (TextView)findViewById(R.id.save_button_name);
		if (!adapter.isDeleteState()) {
			editButtonName.setText("Edit");
		} else {
			editButtonName.setText("Done");
		}
	}

	/**
	 * Each call creates a new dialog and keeps it in the field that the save callback closes.
	 */
	public void showProgress() {
		dialog = new ProgressDialog(this);
		dialog.setCancelable(true);
		dialog.setMessage("Saving...");
		dialog.show();
	}
}
