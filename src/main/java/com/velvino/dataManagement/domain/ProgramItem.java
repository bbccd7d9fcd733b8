/*
 * Plain data holder for one program record with four string fields, each stored and returned
 * unchanged by its setter and getter. All four start as null.
 */
package com.velvino.dataManagement.domain;

/**
 * One row of the programs table.
 */
public class ProgramItem {
	private String id;
	private String name;
	private String description;
	private String memento;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMemento() {
		return memento;
	}

	public void setMemento(String memento) {
		this.memento = memento;
	}
}
