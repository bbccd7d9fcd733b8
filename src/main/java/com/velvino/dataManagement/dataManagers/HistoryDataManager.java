/*
 * Stores and reads workout histories in the Parse backend as HistoryProgram rows owned by the
 * current user, each linking to HistoryExercise rows. insert builds one HistoryExercise for each
 * exercise of the training's program or user-made program. It saves those first, then links them
 * and saves the HistoryProgram. delete only flags a row, and getHistorys returns a list at once
 * and fills it later from a background query. The HistoryProgram row travels with the History
 * object as its parse object, which ties insert, delete and decode together.
 */
package com.velvino.dataManagement.dataManagers;

import android.content.Context;
import android.util.Log;

import com.velvino.domain.Exercise;
import com.velvino.domain.History;
import com.velvino.domain.MyExercise;
import com.velvino.ui.section.history.HistoryActivity;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseUser;
import com.parse.SaveCallback;

import java.util.ArrayList;
import java.util.List;

public class HistoryDataManager {
	/**
	 * Marks the history's row as deleted, so the history queries no longer return it.
	 */
	public static void delete(Context context, History history){
		// Needs a history whose parse object is set, as insert sets it.
		history.getParseObject().put("deleted", true);
		history.getParseObject().saveInBackground();
	}
	
	/**
	 * Returns the list at once, still empty; the query callback adds rows later and then asks the
	 * activity to redraw, so callers must keep and reread this same list.
	 */
	public static ArrayList<History> getHistorys(final Context context) {

		Log.i("HistoryDataManager", "getHistorys");
		
		final ArrayList<History> historys = new ArrayList<History>();
    	
    	ParseQuery<ParseObject> query = ParseQuery.getQuery("HistoryProgram");
    	query.whereEqualTo("user", ParseUser.getCurrentUser());
    	// whereNotEqualTo also matches rows with no deleted value, so rows saved without the flag
    	// still appear.
    	query.whereNotEqualTo("deleted", true);

    	// Fetches each exercises entry and its linked exercise along with the row, so decode can
    	// read them without further queries.
    	query.include("exercises.exercise");
    	query.findInBackground(new FindCallback<ParseObject>() {
    	    public void done(List<ParseObject> scoreList, ParseException e) {
    	        if (e == null) {
    	            Log.i("HistoryDataManager", "Retrieved histories: " + scoreList.size() + " scores");
    	            for(int i = 0; i < scoreList.size(); i++){
    	            	ParseObject ob = scoreList.get(i);
    	            	History history = new History();
    	            	
    	            	history.decode(ob);
    	            	
    	            	historys.add(history);
    	            }
    	            
    	            if(context != null){
    	            	// The cast means a non-null context must be a HistoryActivity; any other
    	            	// context throws ClassCastException here.
    	            	HistoryActivity activity = (HistoryActivity) context;
    	            	activity.updateView();
    	            }
    	        } else {
    	        	// On error the list stays empty and the view is not refreshed.
    	        	Log.e("HistoryDataManager", "Error: " + e.getMessage());
    	        }
    	    }
    	});
    	
		return historys;
	}
	
	/**
	 * Uses the training's program if it is set, otherwise its user-made program; with neither, the
	 * row is saved with an empty exercises list.
	 */
	public static void insert(Context context, History history){
		final ParseObject object = new ParseObject("HistoryProgram");

		final List<ParseObject> exercises = new ArrayList<ParseObject>();
		
		int totalDur = 0;
		
		if(history.getTraining().getProgram() != null){
			object.put("program", history.getTraining().getProgram().getParseObject());
			
			for(int i = 0; i < history.getTraining().getProgram().getExercises().size(); i++){
				Exercise ex = history.getTraining().getProgram().getExercises().get(i);
				
				totalDur += ex.getDuration();
				
				final ParseObject programExercises = new ParseObject("HistoryExercise");
				programExercises.put("completed", true);
				programExercises.put("deleted", false);
				programExercises.put("duration", ex.getDuration());
				programExercises.put("exercise", ex.getParseObject());
				programExercises.put("user", ParseUser.getCurrentUser());
				exercises.add(programExercises);
			}
		
		} else if(history.getTraining().getMyProgram() != null){
			
			Log.i("HistoryDataManager", "history: " + history);
			Log.i("HistoryDataManager", "history.getTraining(): " + history.getTraining());
			Log.i("HistoryDataManager", "history.getTraining().getMyProgram(): " + history.getTraining().getMyProgram());
			Log.i("HistoryDataManager", "history.getTraining().getMyProgram().getParseObject(): " + history.getTraining().getMyProgram().getParseObject().getObjectId());
			object.put("myProgram", history.getTraining().getMyProgram().getParseObject());
			
			for(int i = 0; i < history.getTraining().getMyProgram().getExercises().size(); i++){
				// A user-made program's entries wrap an exercise, so getExercise unwraps it before
				// its duration and row are copied.
				Exercise ex = history.getTraining().getMyProgram().getExercises().get(i).getExercise();
				
				totalDur += ex.getDuration();
				
				final ParseObject programExercises = new ParseObject("HistoryExercise");
				programExercises.put("completed", true);
				programExercises.put("deleted", false);
				programExercises.put("duration", ex.getDuration());
				programExercises.put("exercise", ex.getParseObject());
				programExercises.put("user", ParseUser.getCurrentUser());
				exercises.add(programExercises);
			}
		}
		
		object.put("user", ParseUser.getCurrentUser());
		object.put("duration", history.getDuration());
		object.put("completed", history.isCompleted());
		// Set explicitly, so the flag is false rather than absent.
		object.put("deleted", false);
		// The history keeps its row, so it can be deleted before it is loaded again.
		history.setParseObject(object);
		
		// The exercise rows are saved first so they exist on the server when the history row links
		// to them; if this batch fails, the history row is never saved.
		ParseObject.saveAllInBackground(exercises, new SaveCallback() {
		    public void done(ParseException e) {
		        if (e == null) {
		            Log.i("Saved", "saved exercises");
		            
		            // Linked only now, after the exercise rows have been saved.
		            object.put("exercises", exercises);
		            
		            object.saveInBackground(new SaveCallback(){
	                	public void done(ParseException e) {
	                		if (e == null) {
	                			Log.i("Saved", "saved history");  
	                		} else {
	                			Log.e("Saving history ", "error: " + e);
	                		}
	                	}
		            });
		            
		        } else {
		        	Log.e("Saving history exercises", "error: " + e);
		        }
		    }
		});
			
	}
}
