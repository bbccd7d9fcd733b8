/*
 * Plain data holder for one photo record: each setter stores its value as given, with no checks.
 * No field depends on another.
 */
package com.velvino.dataManagement.domain;

/**
 * One row of the photos table; a date of -1 means unset.
 */
public class PhotoItem {
	private String id;
	private String name;
	private long date = -1;
	/**
	 * Starts as null; nothing here fills it from the name or from any other field.
	 */
	private String trainingName;
	private String description;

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

	public String getTrainingName() {
		return trainingName;
	}

	public void setTrainingName(String trainingName) {
		this.trainingName = trainingName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
