/*
 * Lets the user build or change a program: a name, a description and an ordered exercise list
 * shown by CreateProgramAdapter, with a running total of seconds. The program to work on and the
 * opening activity arrive through static fields set by startActivity, so that method must be the
 * entry point; when the program is null, onCreate creates a new one. One listener handles all
 * touches on the list: it reports swipes, opens exercise info on short taps, and moves a floating
 * copy of a row during a drag that the adapter's move button starts through onStartDrag. Saving
 * writes the program to ProgramsDataManager and to the AppFacade list, then opens the exercises
 * screen and closes this one.
 */
package com.velvino.ui.section.circle.myPrograms.createProgram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.dataManagement.dataManagers.ProgramsDataManager;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.velvino.managers.FontsManager;
import com.velvino.ui.section.circle.myPrograms.createProgram.selectExercise.SelectProgramActivity;
import com.velvino.ui.section.circle.programs.exercises.AbilicaExercisesActivity;
import com.velvino.ui.section.circle.programs.exercises.info.AbilicaExerciseInfoActivity;
import com.velvino.utils.DateUtils;
import com.velvino.utils.ScreenUtils;
import com.core.ui.activity.BackPageActivity;
import com.core.ui.gesture.ListGestureDetector;
import com.core.ui.view.list.DragListener;

import java.util.ArrayList;

public class CreateProgramActivity extends BackPageActivity implements
        ListGestureDetector.OnListGestureDelegate, DragListener {
    private static final String TAG = "CreateProgramActivity";
    /**
     * The opener recorded by startActivity; after a new program is saved, it is finished together
     * with this activity, so neither stays on the back stack.
     */
    private static Activity parentActivity;
    /**
     * The program being edited, passed as the same object to the adapter and to
     * SelectProgramActivity; it keeps whatever startActivity last set, and onCreate replaces null
     * with a new empty MyProgram.
     */
    private static MyProgram myProgram;

    private ListView createProgramList;
    private EditText programName;
    private EditText programDescription;
    private TextView totalTime;
    private TextView saveButtonName;
    private RelativeLayout saveButton;
    private RelativeLayout addExerciseButton;
    private RelativeLayout moveItemView;

    /**
     * True means the fields and list can be edited; with a non-null uid, false puts a saved
     * program into read-only view (see updateElemets). It starts true, so the screen always opens
     * editable.
     */
    private boolean isEdit = true;


    /**
     * STATE_MOVE holds while a row is being dragged: the exercise is then out of the list and held
     * in insertExercise, so it has to be put back on drop, cancel or pause.
     */
    private static final int STATE_MOVE = 0;
    private static final int STATE_NONE = -1;
    private int currentState;

    /**
     * The exercise lifted out of the list by onStartDrag; oldPosition is its former index, used to
     * restore it if the drag is cancelled or the activity pauses.
     */
    private MyExercise insertExercise;
    private int oldPosition;

    /**
     * Stores both arguments in the static fields before launching, because onCreate reads them
     * from there rather than from the Intent.
     */
    public static void startActivity(Activity parentActivity, MyProgram myProgram) {
        CreateProgramActivity.parentActivity = parentActivity;
        CreateProgramActivity.myProgram = myProgram;
        Intent intent = new Intent(parentActivity, CreateProgramActivity.class);
        parentActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, "My Programs");
        setMainView(R.layout.create_program_view);
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View saveHeader = mInflater.inflate(R.layout.save_header, null);
        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.header_view);
        // -1 is MATCH_PARENT for both width and height, so the save header fills its container.
        saveHeader.setLayoutParams(new RelativeLayout.LayoutParams(-1,
                -1));
        headerView.addView(saveHeader);

        saveButtonName = (TextView) findViewById(R.id.save_button_name);
        saveButton = (RelativeLayout) findViewById(R.id.save_button);
        saveButton.setOnClickListener(onSave);

        addExerciseButton = (RelativeLayout) findViewById(R.id.add_exercise_button);
        addExerciseButton.setOnClickListener(onAddExercise);

        programName = (EditText) findViewById(R.id.name_edit_text);
        programName.clearFocus();
        programDescription = (EditText) findViewById(R.id.description_edit_text);
        // An existing program fills the text fields; otherwise a fresh program backs the screen,
        // so myProgram is non-null from here on.
        if (myProgram != null) {
            programName.setText(myProgram.getName());
            programDescription.setText(myProgram.getDescription());
        } else {
            myProgram = new MyProgram();
        }

        TextView totalTimeName = (TextView) findViewById(R.id.total_time_name);
        totalTimeName.setTypeface(FontsManager.getInstance().getFont(
                "AauxNext-SemiBold.ttf"));
        totalTime = (TextView) findViewById(R.id.total_time_value);
        totalTime.setTypeface(FontsManager.getInstance().getFont(
                "AauxNext-SemiBold.ttf"));

        createProgramList = (ListView) findViewById(R.id.create_program_list);
        createProgramList.setAdapter(new CreateProgramAdapter(this, myProgram,
                this));
        createProgramList.setOnTouchListener(onSwipeListView);

        moveItemView = (RelativeLayout) findViewById(R.id.move_list_item);

        // The drag state starts clear. updateElemets applies edit or read-only mode, and
        // onRightSwipe switches the list to edit cells with delete and move buttons, since isEdit
        // is still true here.
        currentState = STATE_NONE;
        updateElemets();
        onRightSwipe();
    }

    /**
     * Refreshes the rows and the total each time the screen shows, so exercises added elsewhere
     * appear. The total is the sum of getSecondsDuration; for example, 90 and 45 seconds give 135,
     * formatted by DateUtils.
     */
    @Override
    protected void onResume() {
        ((CreateProgramAdapter) createProgramList.getAdapter())
                .notifyDataSetChanged();
        int countSeconds = 0;
        for (MyExercise exercise : myProgram.getExercises()) {
            countSeconds += exercise.getSecondsDuration();
        }
        totalTime.setText(DateUtils
                .stringTimeFromSeconds(countSeconds));
        updateElemets();
        super.onResume();
    }

    /**
     * If the user leaves mid-drag, the lifted exercise goes back to its old index so it is not
     * lost, and the drag ends; the add button also returns to full opacity.
     */
    @Override
    protected void onPause() {
        if (currentState == STATE_MOVE) {
            myProgram.getExercises().add(oldPosition, insertExercise);
        }
        currentState = STATE_NONE;
        addExerciseButton.getBackground().setAlpha(255);
        super.onPause();
    }

    /**
     * The same button does two jobs: on a saved program in read-only mode it only switches to edit
     * mode; otherwise it copies the text fields into the program and saves it.
     */
    private View.OnClickListener onSave = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (myProgram.getUid() != null && !isEdit) {
                isEdit = !isEdit;
                updateElemets();
            } else {
                myProgram.setName(programName.getText().toString());
                myProgram.setDescription(programDescription.getText()
                        .toString());
                // A saved program is replaced rather than updated: its stored row is deleted by
                // uid, matching entries leave the in-memory list, and the program is then added
                // and inserted again.
                if (myProgram.getUid() != null) {
                    ProgramsDataManager.delete(CreateProgramActivity.this,
                            myProgram.getUid());
                    ArrayList<MyProgram> myPrograms = AppFacade.getInstance()
                            .getMyPrograms();
                    for (int i = 0; i < myPrograms.size(); i++) {
                        if (myPrograms.get(i).getUid()
                                .equals(myProgram.getUid())) {
                            myPrograms.remove(i);
                        }
                    }
                    AppFacade.getInstance().getMyPrograms()
                            .add(myProgram);
                    ProgramsDataManager.insert(CreateProgramActivity.this,
                            myProgram);
                    // isEdit flips before this screen finishes, and the exercises screen opens for
                    // the saved program with MyProgramsActivity as the caller name.
                    isEdit = !isEdit;
                    updateElemets();
                    AbilicaExercisesActivity.startActivity(
                            CreateProgramActivity.this, "MyProgramsActivity",
                            myProgram);
                    CreateProgramActivity.this.finish();
                } else {
                    // A new program has no uid yet; after it is added and inserted, both this
                    // screen and its opener finish.
                    AppFacade.getInstance().getMyPrograms()
                            .add(myProgram);
                    ProgramsDataManager.insert(CreateProgramActivity.this,
                            myProgram);
                    AbilicaExercisesActivity.startActivity(
                            CreateProgramActivity.this, "MyProgramsActivity",
                            myProgram);
                    parentActivity.finish();
                    CreateProgramActivity.this.finish();
                }
            }
        }
    };

    /**
     * Hands the same program object to SelectProgramActivity for choosing exercises; the new rows
     * appear through onResume.
     */
    private View.OnClickListener onAddExercise = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.e(TAG, "my program: " + myProgram);
            SelectProgramActivity.startActivity(CreateProgramActivity.this,
                    myProgram);
        }
    };

    /**
     * Swipes change the row layout only when the program is new or editable: a left swipe returns
     * to plain cells, and a right swipe (onRightSwipe) shows the delete and move controls.
     */
    @Override
    public void onLeftSwipe() {
        if (myProgram.getUid() == null || isEdit) {
            ((CreateProgramAdapter) createProgramList.getAdapter())
                    .setDeleteState(false);
            ((CreateProgramAdapter) createProgramList.getAdapter())
                    .notifyDataSetChanged();
        }
    }

    @Override
    public void onRightSwipe() {
        if (myProgram.getUid() == null || isEdit) {
            ((CreateProgramAdapter) createProgramList.getAdapter())
                    .setDeleteState(true);
            ((CreateProgramAdapter) createProgramList.getAdapter())
                    .notifyDataSetChanged();
        }
    }

    /**
     * The gesture detector drives the swipe callbacks and defaultTouch handles taps. moveItemTouch
     * returns true only during a drag, so the list consumes events only while a row is being
     * dragged.
     */
    private View.OnTouchListener onSwipeListView = new View.OnTouchListener() {
        private PointF downPosition;
        private GestureDetector gestureDetector = new GestureDetector(
                new ListGestureDetector(CreateProgramActivity.this));

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            gestureDetector.onTouchEvent(event);
            defaultTouch(event);
            return moveItemTouch(event);
        }

        // A short tap on a row (outside delete mode) opens the exercise info
        private void defaultTouch(MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // The down position is kept to measure how far the finger travels before release.
                downPosition = new PointF(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (downPosition != null
                        && ((CreateProgramAdapter) createProgramList
                        .getAdapter()).isDeleteState() == false) {
                    int position = createProgramList.pointToPosition(
                            (int) event.getX(), (int) event.getY());

                    // Straight-line distance in pixels between down and up; a distance under 10
                    // counts as a tap. For example, a move of 6 by 8 gives exactly 10 and opens
                    // nothing.
                    float lenth = (float) Math.sqrt(Math.pow(event.getX()
                            - downPosition.x, 2)
                            + Math.pow(event.getY() - downPosition.y, 2));

                    // pointToPosition gives -1 away from any row, and this range check rejects it.
                    if (position >= 0 && position < myProgram.getExercises().size()
                            && lenth < 10) {
                        AbilicaExerciseInfoActivity.startActivity(
                                CreateProgramActivity.this, myProgram
                                        .getExercises().get(position)
                                        .getExercise());
                    }
                    // Cleared only after a handled release, so each tap needs a fresh down event.
                    downPosition = null;
                }
            }
        }

        // While dragging, moves the floating item and drops the exercise on release
        private boolean moveItemTouch(MotionEvent event) {
            boolean result = false;
            if (currentState == STATE_MOVE) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // The floating view follows the finger while its centre stays below the top of
                    // the list. topMargin uses the same 200 dp base as onStartDrag; for example, y
                    // 120, height 100 and 200 dp at 2x density give 120 - 50 + 400 = 470 px.
                    if ((event.getY() + moveItemView.getHeight() / 2) > 0) {
                        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                                moveItemView.getLayoutParams());
                        lp.topMargin = (int) event.getY()
                                - moveItemView.getHeight() / 2
                                + ScreenUtils.convertDpToPixels(
                                CreateProgramActivity.this, 200);
                        moveItemView.setLayoutParams(lp);
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    // pointToPosition already counts the rows scrolled past, and gives -1 below the
                    // last row, where the exercise goes to the end.
                    int insertIndex = createProgramList.pointToPosition(
                            (int) event.getX(), (int) event.getY());
                    // An in-range index inserts before the row under the finger and shifts that
                    // row down; -1, -2, an index past the end or an empty list all append. With
                    // rows A and B left after lifting C, dropping on row 0 gives C, A, B.
                    if (insertIndex < myProgram.getExercises().size()
                            && myProgram.getExercises().size() != 0) {
                        if (insertIndex == -1) {
                            myProgram.getExercises().add(insertExercise);
                        } else if (insertIndex == -2) {
                            myProgram.getExercises().add(insertExercise);
                        } else {
                            myProgram.getExercises().add(insertIndex,
                                    insertExercise);
                        }
                    } else {
                        Log.e(TAG, "ACTION_UP: insertIndex >=: " + insertIndex);
                        myProgram.getExercises().add(insertExercise);
                    }
                    // Every drop or cancel ends the drag, hides the floating view and redraws the
                    // list from the changed exercise list.
                    currentState = STATE_NONE;
                    moveItemView.setVisibility(View.GONE);
                    ((CreateProgramAdapter) createProgramList.getAdapter())
                            .notifyDataSetChanged();
                } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    // A cancelled drag puts the exercise back where it was lifted.
                    myProgram.getExercises().add(oldPosition,
                            insertExercise);
                    currentState = STATE_NONE;
                    moveItemView.setVisibility(View.GONE);
                    ((CreateProgramAdapter) createProgramList.getAdapter())
                            .notifyDataSetChanged();
                }
                // Any event during a drag is reported as handled.
                result = true;
            }
            return result;
        }
    };

    /**
     * Called by the adapter's move button: lifts the exercise out of the list and shows
     * moveItemView in its place until moveItemTouch drops it.
     */
    @Override
    public void onStartDrag(int position) {
        insertExercise = myProgram.getExercises().get(position);
        Log.e(TAG, "insertExcerice: " + insertExercise);
        oldPosition = position;
        Log.e(TAG, "position: " + position);
        myProgram.getExercises().remove(oldPosition);
        ((CreateProgramAdapter) createProgramList.getAdapter()).notifyDataSetChanged();
        TextView name = (TextView) moveItemView.findViewById(R.id.name);
        // The label numbers the lifted row from 1, matching its position in the list.
        name.setText((position + 1) + ". " + insertExercise.getName());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                moveItemView.getLayoutParams());
        // Places the floating view over the row it came from: 200 dp plus 50 dp (the adapter's
        // minimum row height) for each row below the first visible one, centred by half the view's
        // height. For example, position 5 with first visible 3 gives 300 dp.
        params.topMargin = ScreenUtils
                .convertDpToPixels(
                        CreateProgramActivity.this,
                        (200 + Math.max(position
                                - createProgramList.getFirstVisiblePosition(), 0) * 50))
                - moveItemView.getHeight() / 2;
        moveItemView.setLayoutParams(params);
        moveItemView.postInvalidate();
        moveItemView.setVisibility(View.VISIBLE);
        currentState = STATE_MOVE;
    }

    /**
     * Read-only mode applies only to a saved program with isEdit false: the add button is dimmed
     * and unclickable, the text fields stop taking focus, edit cells are turned off, and the
     * button reads Edit. Any other case restores editing and the button reads Save.
     */
    private void updateElemets() {
        if (myProgram.getUid() != null && !isEdit) {
            addExerciseButton.setClickable(false);
            addExerciseButton.getBackground().setAlpha(160);
            addExerciseButton.postInvalidate();

            programName.setEnabled(false);
            programName.setFocusable(false);
            programName.setFocusableInTouchMode(false);
            programDescription.setEnabled(false);
            programDescription.setFocusable(false);
            programDescription.setFocusableInTouchMode(false);

            ((CreateProgramAdapter) createProgramList.getAdapter())
                    .setDeleteState(false);
            ((CreateProgramAdapter) createProgramList.getAdapter())
                    .notifyDataSetChanged();

            saveButtonName.setText("Edit");
        } else {
            addExerciseButton.setClickable(true);
            addExerciseButton.getBackground().setAlpha(255);
            addExerciseButton.postInvalidate();

            programName.setEnabled(true);
            programName.setFocusable(true);
            programName.setFocusableInTouchMode(true);
            programDescription.setEnabled(true);
            programDescription.setFocusable(true);
            programDescription.setFocusableInTouchMode(true);

            saveButtonName.setText("Save");
        }
    }

}
