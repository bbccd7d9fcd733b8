/*
 * Keeps the per-session state of one exercise in a workout history: completed and deleted flags
 * plus a duration read from a Parse record. The Exercise it refers to is attached separately
 * through setExercise. The duration getters read that Exercise, not the stored duration field.
 */
package com.velvino.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.parse.ParseObject;

public class HistoryExercise implements BaseDomain, Cloneable{

	private int duration;
	private boolean deleted=false;
	private boolean completed=false;
	private Exercise exercise;
	private ParseObject parseObject;

	@SuppressWarnings("unchecked")
	@Override
	public NSObject encode() {
		NSDictionary exeDict=new NSDictionary();
		return exeDict;
	}

	@Override
	public void decode(ParseObject object) {
		completed=object.getBoolean("completed");
		deleted=object.getBoolean("deleted");
		duration=object.getInt("duration");
		parseObject=object;
		
	}
	public  void decode(NSObject nsObject)
	{
		NSDictionary but=(NSDictionary)nsObject;
		NSArray imagesArray=(NSArray)but.objectForKey("previewImages");
		NSString videoString=(NSString)but.objectForKey("video");
	}
	
	@Override
	public HistoryExercise clone()
	{
		HistoryExercise clone=new HistoryExercise();
		clone.duration=duration;
		clone.deleted=deleted;
		clone.completed=completed;
		// Shallow copy: the clone shares the same Exercise and ParseObject instances with the
		// original.
		clone.exercise=exercise;
		clone.parseObject=parseObject;
		return clone;
	}

	public int getSecondsDuration() {
		// Needs setExercise to have been called; an exercise duration of 0 is reported as 60
		// seconds.
		return exercise.getDuration()==0?60:exercise.getDuration();
	}
	
	
	public int getDuration() {
		// Returns the linked exercise's duration; values from decode or setDuration are not used
		// here.
		return exercise.getDuration();
	}
	
	
	public Exercise getExercise() {
		return exercise;
	}
	
	
	public void setExercise(Exercise exercise) {
		this.exercise = exercise;
	}
	
	public void setDuration(int duration) {
		this.duration = duration;
	}
	
	
	public boolean isDeleted() {
		return deleted;
	}
	
	
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	
	public boolean isCompleted() {
		return completed;
	}
	
	
	public void setCompleted(boolean completed) {
		this.completed = completed;
	}

	public ParseObject getParseObject() {
		return parseObject;
	}

	public void setParseObject(ParseObject parseObject) {
		this.parseObject = parseObject;
	}
	

}
