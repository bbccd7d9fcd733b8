/*
 * Backs the history ListView with History records loaded from the Parse class HistoryProgram for
 * the current user. The constructor starts the background query and shows a progress dialog, and
 * the result callback rebuilds the list, passes it to AppFacade's model and calls the owning
 * HistoryActivity's updateView. A delete flag chooses between two row layouts; in delete mode each
 * row's button deletes its record through HistoryDataManager and removes it from AppFacade's list.
 */
package com.velvino.ui.section.history;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.velvino.R;
import com.velvino.app.AppFacade;
import com.velvino.dataManagement.dataManagers.HistoryDataManager;
import com.velvino.domain.History;
import com.velvino.managers.FontsManager;
import com.velvino.utils.DateUtils;
import com.velvino.utils.ScreenUtils;
import com.velvino.utils.StringUtils;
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

public class HistoryAdapter extends BaseAdapter {
    private static final String TAG = "HistoryAdapter";

    private Activity activity;
    /**
     * Same object as activity, typed as HistoryActivity for updateView and the progress dialog;
     * the constructor's cast throws ClassCastException for any other activity.
     */
    private HistoryActivity prev;
    private ArrayList<History> historys;

    private ProgressDialog dialog;
    private boolean isDeleteState;

    public HistoryAdapter(Activity activity) {
        this.prev = (HistoryActivity) activity;
        Log.i("HistoryAdapter", "HistoryAdapter init");
        this.activity = activity;
        this.historys = new ArrayList<History>();
        // The load is asynchronous, so until it returns getCount is 0 and the list shows no rows.
        this.loadLocalDatastore();
        this.isDeleteState = false;
    }

    @Override
    public int getCount() {
        return historys.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the History; code that needs the record must index
        // historys.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Setup layout for view
        LayoutInflater vi = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v;

        // A new row is inflated on every call without reusing convertView, so a change of
        // isDeleteState shows on the next notifyDataSetChanged.
        if (!isDeleteState) {
            v = vi.inflate(R.layout.history_cell, null);
        } else {
            v = vi.inflate(R.layout.history_delete_cell, null);
        }

        v.setMinimumHeight(ScreenUtils.convertDpToPixels(activity, 50));
        // Find the right history based on position
        final History h = historys.get(position);
        int textColor;

        // Completed records are black and others grey; the colour goes to the date, name and unit
        // labels, not to the minute and second numbers.
        if (h.isCompleted()) {
            textColor = Color.BLACK;
        } else {
            textColor = Color.GRAY;
        }

        TextView dateText = (TextView) v.findViewById(R.id.date_text);
        dateText.setText(DateUtils.stringFromDate(h.getDate()));
        dateText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        dateText.setTextColor(textColor);

        TextView nameText = (TextView) v.findViewById(R.id.name_text);
        nameText.setText(StringUtils.getCutString(h.getProgramName(), 15));
        nameText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        nameText.setTextColor(textColor);

        // Duration is in seconds; 125 gives 2 minutes and 5 seconds.
        int durationMinutes = (int) (h.getDuration() / 60);
        int durationSeconds = h.getDuration() % 60;

        TextView timeMinText = (TextView) v.findViewById(R.id.time_min_text);
        timeMinText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        timeMinText.setText(String.valueOf(durationMinutes));

        TextView timeSecText = (TextView) v.findViewById(R.id.time_sec_text);
        timeSecText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        timeSecText.setText(String.valueOf(durationSeconds));

        TextView minText = (TextView) v.findViewById(R.id.min_text);
        minText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        minText.setTextColor(textColor);

        TextView secText = (TextView) v.findViewById(R.id.sec_text);
        secText.setTypeface(FontsManager.getInstance().getFont("AauxNext-SemiBold.ttf"));
        secText.setTextColor(textColor);

        if (isDeleteState) {
            ImageButton deleteButton = (ImageButton) v.findViewById(R.id.delete_button);
            // The listener stores the row position at bind time and uses it to index historys and
            // AppFacade's list when clicked.
            deleteButton.setOnClickListener(new OnDeleteClickListener(position));
        }

        return v;
    }

    public boolean isDeleteState() {
        return isDeleteState;
    }

    public void setDeleteState(boolean isDeleteState) {
        this.isDeleteState = isDeleteState;
    }

    // Public Methods

    public void loadLocalDatastore() {
        this.showProgress();
        Log.i(TAG, "loadLocalDatastore");
        ParseQuery<ParseObject> query = ParseQuery.getQuery("HistoryProgram");
        query.whereEqualTo("user", ParseUser.getCurrentUser());
        // whereNotEqualTo keeps records whose deleted field is false or missing.
        query.whereNotEqualTo("deleted", true);
        // include fetches the pointed-to exercise and program objects in the same query, so
        // History.decode can read them.
        query.include("exercises");
        query.include("exercises.exercise");
        query.include("myProgram");
        query.include("myProgram.exercises");
        query.include("myProgram.exercises.exercise");
        query.include("program");
        query.orderByAscending("createdAt");
        // CACHE_THEN_NETWORK can call done twice, first with cached results and then with network
        // results.
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_THEN_NETWORK);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scoreList, ParseException e) {
                if (e == null) {
                    Log.i(TAG, "Retrieved histories: " + scoreList.size() + " scores");
                    // Clearing before refilling keeps a second callback from duplicating rows.
                    HistoryAdapter.this.historys.clear();
                    // You now have a bunch of ParseObjects
                    for (int i = 0; i < scoreList.size(); i++) {
                        ParseObject obj = scoreList.get(i);
                        Log.i(TAG, "download for(" + i + "): " + obj);
                        History history = new History();
                        history.decode(obj);
                        HistoryAdapter.this.historys.add(history);
                    }
                    // On a second callback this cancels the already dismissed dialog, which has no
                    // further effect.
                    HistoryAdapter.this.dialog.cancel();
                    HistoryAdapter.this.notifyDataSetChanged();
                    AppFacade.getInstance().getModel()
                            .setHistorys(HistoryAdapter.this.historys);
                    // Triggers the activity's full refresh of totals and gauge from the freshly
                    // set model.
                    HistoryAdapter.this.prev.updateView();
                } else {
                    // On failure the current rows are kept, and an analytics event named error
                    // records the Parse error code and this class.
                    Map<String, String> dimensions = new HashMap<String, String>();
                    dimensions.put("code", Integer.toString(e.getCode()));
                    dimensions.put("class", HistoryAdapter.class.toString());
                    ParseAnalytics.trackEvent("error", dimensions);
                    Log.e(TAG, "Error in hente histry: " + e.getMessage());
                }
            }
        });
    }

    public void updateItems() {
    }

    // Update Display methods

    public void showProgress() {
        // Each call replaces the field, so the callback's cancel reaches only the most recent
        // dialog.
        dialog = new ProgressDialog(prev);
        // Cancelable lets the user dismiss the dialog with back before loading ends.
        dialog.setCancelable(true);
        dialog.setMessage("Loading content");
        dialog.show();
    }

    private class OnDeleteClickListener implements View.OnClickListener {
        private int historyIndex;

        public OnDeleteClickListener(int historyIndex) {
            this.historyIndex = historyIndex;
        }

        @Override
        public void onClick(View v) {
            // Deletes the record at the stored index from the adapter's list, then removes the
            // same index from AppFacade's list.
            HistoryDataManager.delete(activity, HistoryAdapter.this.historys.get(this.historyIndex));
            AppFacade.getInstance().getHistorys().remove(this.historyIndex);

            // Once AppFacade's list is empty, delete mode is turned off so any later rows start in
            // the normal layout.
            if (AppFacade.getInstance().getHistorys().size() == 0) {
                HistoryAdapter.this.setDeleteState(false);
            }

            HistoryAdapter.this.updateItems();
            HistoryAdapter.this.notifyDataSetChanged();
        }
    }
}
