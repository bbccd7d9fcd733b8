/*
 * Shows each exercise of the given program as one list row, reading the program's exercise list
 * live so the count and rows follow any change to it. The delete state picks between a plain cell
 * and an edit cell. Edit cells get a delete button that removes the exercise at once and a move
 * button that hands the row index to the DragListener to start a drag. The owner sets the delete
 * state and must call notifyDataSetChanged to rebuild the rows.
 */
package com.velvino.ui.section.circle.myPrograms.createProgram;

import android.app.Activity;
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
import com.velvino.domain.Exercise;
import com.velvino.domain.MyExercise;
import com.velvino.domain.MyProgram;
import com.velvino.utils.ScreenUtils;
import com.core.ui.view.list.DragListener;

public class CreateProgramAdapter extends BaseAdapter {
    private String TAG = "CreateProgramAdapter";
    private MyProgram program;
    private Activity activity;
    /**
     * Chooses the row layout; set by the activity's swipes and mode changes, and cleared here when
     * the last exercise is deleted.
     */
    private boolean isDeleteState;
    private DragListener dragListener;

    public CreateProgramAdapter(Activity activity, MyProgram program, DragListener dragListener) {
        this.activity = activity;
        this.program = program;
        this.dragListener = dragListener;
    }

    @Override
    public int getCount() {
        return program.getExercises().size();
    }

    /**
     * Items are identified only by index; getView reads the exercises themselves from the program.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new view is inflated on every call and convertView is unused, so a change of delete state
     * reaches every row on the next refresh.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater mInflater = null;
        View view = null;
        if (isDeleteState == false) {
            mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.create_program_cell, null);
            view.setMinimumHeight(ScreenUtils.convertDpToPixels(activity, 50));
        } else {
            mInflater = (LayoutInflater) activity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = mInflater.inflate(R.layout.create_program_edit_cell, null);
            view.setMinimumHeight(ScreenUtils.convertDpToPixels(activity, 50));

            // The listeners capture the row's position when the row is built; they stay valid
            // because each change to the list is followed by notifyDataSetChanged, which rebuilds
            // the rows.
            ImageView deleteButton = (ImageView) view
                    .findViewById(R.id.delete_button);
            deleteButton.setOnClickListener(new OnDeleteClickListener(position));

            ImageButton moveButton = (ImageButton) view
                    .findViewById(R.id.move_button);
            moveButton.setOnTouchListener(new OnMoveTouchListener(position));
        }

        Exercise exercise = program.getExercises().get(position).getExercise();

        TextView name = (TextView) view.findViewById(R.id.name);

        Log.i(TAG, "exercise: " + exercise);
        Log.i(TAG, "name: " + exercise.getName());

        String newName = exercise.getName().replaceAll("", "");

        name.setText(String.format("", position + 1, newName));

        Log.i(TAG, "formatted: " + newName);

        return view;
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

        /**
         * Removes the exercise straight from the program; emptying the list also leaves delete
         * state, so the plain layout returns.
         */
        @Override
        public void onClick(View v) {
            program.getExercises().remove(position);
            if (program.getExercises().size() == 0) {
                setDeleteState(false);
            }
            notifyDataSetChanged();
        }
    }

    private class OnMoveTouchListener implements View.OnTouchListener {
        private int position;

        public OnMoveTouchListener(int position) {
            this.position = position;
        }

        /**
         * Only the first touch counts: ACTION_DOWN starts the drag in the listener and is
         * consumed, and other events are left unhandled.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean result = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                dragListener.onStartDrag(position);
                result = true;
            }
            return result;
        }
    }
}
