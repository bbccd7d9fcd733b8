/*
 * Holds a user-built program: an id, a name, a description and an ordered list of MyExercise
 * entries. Parse records are read at three depths: decode builds every exercise, while
 * decodeHistory and decodeWithoutExercise read only the header fields. encode writes all fields
 * plus each exercise's encoding into a plist dictionary. generateMemento and parseMemento carry
 * only the exercise list, as ASCII property list bytes.
 */
package com.velvino.domain;

import android.util.Log;

import com.velvino.app.AppConstants;
import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyProgram implements BaseDomain{

	private String uid;
	private String name;
	private String description;
	private ArrayList<MyExercise> exercises=new ArrayList<MyExercise>();
	private ParseObject parseObject;
	private static final String TAG="MyProgram";

	
	
	public static MyProgram newProgram()
	{
		MyProgram myProgram=new MyProgram();
		myProgram.exercises=new ArrayList<MyExercise>();
		return myProgram;
	}
	

	@Override
	public NSObject encode() {

		NSDictionary dictionary = new NSDictionary();
		dictionary.put("uid", uid);
		dictionary.put("name", name);
		dictionary.put("description", description);
		NSArray array=new NSArray(exercises.size());
		int i=0;
		// Encodings keep list order, so array index i matches position i in exercises.
		for (MyExercise program : exercises) {
			array.setValue(i++, program.encode());
		}
		dictionary.put("exercises", array);
		return dictionary;
	}
	
	public void decodeHistory(ParseObject parseObject)
	{
		uid = parseObject.getObjectId();
		name = parseObject.getString("name");
		description = parseObject.getString("description");
		
		this.parseObject = parseObject;
		Log.i(TAG,"MyProgram i history" + " objectid: "+this.parseObject.getObjectId());
		// Unlike decode, no MyExercise objects are built here, so exercises keeps whatever it
		// already held.
		List<ParseObject> exercisesParseObjects=parseObject.getList("exercises");
	}

	@Override
	public void decode(ParseObject parseObject) {
		uid = parseObject.getObjectId();
		name = parseObject.getString("name");
		description = parseObject.getString("description");
		
		this.parseObject = parseObject;
		Log.i(TAG,"MyProgram" + " objectid: "+this.parseObject.getObjectId());
		List<ParseObject> exercisesParseObjects=parseObject.getList("exercises");
		// Entries are appended without clearing the list, so decode belongs on a fresh instance;
		// decoding twice duplicates every exercise.
		if(exercisesParseObjects !=null)
		for (int i = 0; i < exercisesParseObjects.size(); i++) {
			ParseObject exeObject=(ParseObject) exercisesParseObjects.get(i);
			MyExercise myExercise=new MyExercise();
			myExercise.decode(exeObject);
			exercises.add(myExercise);
			
		}
	}
	public void decodeWithoutExercise(ParseObject parseObject) {
		uid = parseObject.getObjectId();
		name = parseObject.getString("name");
		description = parseObject.getString("description");
		
		this.parseObject = parseObject;
		Log.i(TAG,"MyProgram" + " objectid: "+this.parseObject.getObjectId());
	}
	
	public  byte[] generateMemento()
	{
		NSDictionary dictionary=new NSDictionary();
		
		NSArray exerciseArray=new NSArray(exercises.size());
		for (int i = 0; i < exercises.size(); i++) {
			exerciseArray.setValue(i, exercises.get(i).encode());
		}
		dictionary.put("exercises", exerciseArray);
		// uid, name and description are left out; the bytes use the platform default charset.
		return dictionary.toASCIIPropertyList().getBytes();
	}
	public  void parseMemento(byte[] asciiPropertyList)
	{
		try
		{
			// The list is replaced before parsing, so after a failure, which is only logged, it
			// holds the exercises decoded up to that point.
			exercises=new ArrayList<MyExercise>();
			NSDictionary dictionary=(NSDictionary)ASCIIPropertyListParser.parse(asciiPropertyList);		
			NSArray exerciseArray=(NSArray)dictionary.objectForKey("exercises");
			if(exerciseArray!=null)
				for (int i = 0; i <exerciseArray.count(); i++) {
					MyExercise myExercise= new MyExercise();
					// Each element goes to MyExercise.decode(NSObject), which needs "name" and
					// "description" keys.
					myExercise.decode(exerciseArray.objectAtIndex(i));
					exercises.add(myExercise);
				}
		}
		catch(Exception e)
		{
			Log.e(AppConstants.TAG, "History: Cann't parse asciiPropertyList");
		}
		
	}
	public String getUid() {
		return uid;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public ArrayList<MyExercise> getExercises() {
		return exercises;
	}
	public void setExercises(ArrayList<MyExercise> exercises) {
		this.exercises = exercises;
	}


	public void generateUid() {
		// toGMTString has one-second resolution, so two calls within the same second yield the
		// same uid.
		uid=new Date().toGMTString();
	}


	public ParseObject getParseObject() {
		return parseObject;
	}


	public void setParseObject(ParseObject parseObject) {
		this.parseObject = parseObject;
	}
}
