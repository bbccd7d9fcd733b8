/*
 * Represents one entry of a user's own program: a name, a description and an optional linked
 * Exercise. decode(ParseObject) reads the name, takes the description from "description_no", and
 * fully decodes the nested "exercise" record when present. decode(NSObject) restores name and
 * description from a plist dictionary, as MyProgram.parseMemento does.
 */
package com.velvino.domain;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.dd.plist.NSString;
import com.parse.ParseObject;

public class MyExercise implements BaseDomain, Cloneable{

	private String name;
	private String description;
	private boolean selected=false;
	private int sort;
	private ParseObject parseObject;
	private Exercise exercise;
	
	private static String TAG="MyExercise";

	@SuppressWarnings("unchecked")
	@Override
	public NSObject encode() {
		NSDictionary exeDict=new NSDictionary();
		return exeDict;
	}

	@Override
	public void decode(ParseObject object) {
		name=object.getString("name");
		description=object.getString("description_no");
		parseObject=object;
		// A null "exercise" pointer leaves exercise unset, and then getSecondsDuration and
		// getDuration throw NullPointerException.
		ParseObject loadedEx=object.getParseObject("exercise");
		if(loadedEx != null)
		{
			Exercise exercise=new Exercise();
			exercise.decode(loadedEx);
			this.exercise=exercise;
		}
		parseObject=object;
	}
	public  void decode(NSObject nsObject)
	{
		NSDictionary but=(NSDictionary)nsObject;
		// The casts expect NSString values; a missing "name" or "description" key makes toString
		// throw a NullPointerException.
		name=((NSString)but.objectForKey("name")).toString();
		description=((NSString)but.objectForKey("description")).toString();
		NSArray imagesArray=(NSArray)but.objectForKey("previewImages");
		NSString videoString=(NSString)but.objectForKey("video");
	}
	
	@Override
	public MyExercise clone()
	{
		MyExercise clone=new MyExercise();
		// Only name, description and selected are copied; both strings must be non-null, and sort,
		// exercise and parseObject stay unset.
		clone.name=new String(name);
		clone.description=new String(description);
		clone.selected=selected;
		return clone;
	}

	public String getName()
	{
		return name;
	}

	public String getDescription()
	{
		return description;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public int getSecondsDuration() {
		// A linked exercise duration of 0 becomes 60 seconds, e.g. 0 gives 60 and 30 gives 30.
		return exercise.getDuration()==0?60:exercise.getDuration();
	}
	
	
	public int getDuration() {
		return exercise.getDuration();
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	public Exercise getExercise() {
		return exercise;
	}
	
	
	public void setExercise(Exercise exercise) {
		this.exercise = exercise;
	}

	public int getSort() {
		return sort;
	}

	public void setSort(int sort) {
		this.sort = sort;
	}
	
}
