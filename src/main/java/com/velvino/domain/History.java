/*
 * Records one workout session: its date, duration, completion and deletion flags, and the Program
 * or MyProgram it belongs to. getHistory builds an entry from a finished Training, while decode
 * rebuilds one from a Parse record, nesting a Program or a header-only MyProgram. The Training
 * itself is carried separately as ASCII property list bytes made by generateMemento and read back
 * by parseMemento.
 */
package com.velvino.domain;

import android.util.Log;

import com.velvino.app.AppFacade;
import com.dd.plist.ASCIIPropertyListParser;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSObject;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;

public class History implements BaseDomain {

	private Date date;
	private int duration;
	private boolean isCompleted;
	private boolean isDeleted;

	private ArrayList<HistoryExercise> exercises;
	private Training training;
	
	private Program program;
	private MyProgram myProgram;

	private ParseObject parseObject;
	private static final String TAG = "History";

	{
		isCompleted = false;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	public boolean isCompleted() {
		return isCompleted;
	}

	public void setCompleted(boolean isCompleted) {
		this.isCompleted = isCompleted;
	}

	public boolean isDeleted() {
		return isDeleted;
	}

	public void setDeleted(boolean isDeleted) {
		this.isDeleted = isDeleted;
	}

	public Training getTraining() {
		return training;
	}

	public void setTraining(Training training) {
		this.training = training;
	}

	public ParseObject getParseObject() {
		return parseObject;
	}

	public void setParseObject(ParseObject parseObject) {
		this.parseObject = parseObject;
	}

	public static History getHistory(Training training) {
		History history = new History();

		// Stamps the training with AppFacade's current points before the history captures it, so a
		// later generateMemento works on the stamped training.
		training.setProgressPoints(AppFacade.getInstance().getPoints());
		history.training = training;
		history.program = training.getProgram();
		history.myProgram = training.getMyProgram();
		history.date = training.getDate();
		history.duration = (int) training.getDuration();
		history.isDeleted = false;
		return history;
	}

	public byte[] generateMemento() {
		// training must be set first, as getHistory and parseMemento do; the bytes come from
		// String.getBytes in the platform default charset.
		NSDictionary dictionary = (NSDictionary) training.encode();

		return dictionary.toASCIIPropertyList().getBytes();
	}

	public void parseMemento(byte[] asciiPropertyList) {
		try {
			// training is replaced before parsing, so after a failure, which is only logged, it
			// holds a fresh or partly decoded Training instead of the previous one.
			training = new Training();
			training.decode(ASCIIPropertyListParser.parse(asciiPropertyList));
			Log.e(TAG, "training: "+training.getProgram().getDescription());
		} catch (Exception e) {
			Log.e(TAG, "History: Cann't parse asciiPropertyList");
		}

	}

	
	@Override
	public NSObject encode() {
		return null;
	}

	@Override
	public void decode(ParseObject object) {
		date = object.getCreatedAt();
		isCompleted = object.getBoolean("completed");
		// MyProgram is decoded through decodeHistory, which builds no exercises, while Program
		// gets its full decode.
		if(object.getParseObject("myProgram") !=null)
		{
			MyProgram myProgram=new MyProgram();
			myProgram.decodeHistory(object.getParseObject("myProgram"));
			this.myProgram=myProgram;
		}
		if(object.getParseObject("program") !=null)
		{
			Program program=new Program();
			program.decode(object.getParseObject("program"));
			this.program=program;
		}
		parseObject=object;
		duration=object.getInt("duration");
		isDeleted = false;
	}

	public String getProgramName() {
		
		// Prefers program and falls back to myProgram; when both are null this throws
		// NullPointerException.
		return program !=null?program.getName():myProgram.getName();
	}
}
