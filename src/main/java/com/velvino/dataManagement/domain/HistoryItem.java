/*
 * Plain data holder for one history record: each setter stores its value exactly as given, with no
 * checks and no link between fields. Every field except date starts at the Java default.
 */
package com.velvino.dataManagement.domain;

/**
 * One row of the history table; a date of -1 means unset.
 */
public class HistoryItem {
	private String id;
	private String name;
	private long date = -1;
	private String duration;
	/**
	 * Kept as an int, not a boolean; nothing here limits it to 0 and 1, so any int is accepted and
	 * returned unchanged.
	 */
	private int isCompleted;
	private String memento;
	private String programUid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public int getIsCompleted() {
		return isCompleted;
	}

	public void setIsCompleted(int isCompleted) {
		this.isCompleted = isCompleted;
	}

	public String getMemento() {
		return memento;
	}

	public void setMemento(String memento) {
		this.memento = memento;
	}

	public String getProgramUid() {
		return programUid;
	}
}
