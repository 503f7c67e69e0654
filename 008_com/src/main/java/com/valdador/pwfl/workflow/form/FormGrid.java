/*
 * Describes a grid of form fields with a title, a read-only flag and three separate lists of table
 * events: grid, store and selection. The fields list is created on first use, while the event
 * lists exist from construction.
 */
package com.valdador.pwfl.workflow.form;

import java.util.ArrayList;
import java.util.List;

public class FormGrid {

	private String title;
	private boolean readOnly;
	private List<FormField> fields;
	
	private List<TableEvent> gridEvents = new ArrayList<TableEvent>();
	private List<TableEvent> storeEvents = new ArrayList<TableEvent>();
	private List<TableEvent> selectionEvents = new ArrayList<TableEvent>();

	/**
	 * Creating the list here means addField never meets null, and a setFields(null) is undone on
	 * the next call.
	 */
	public List<FormField> getFields() {
		if (fields == null) {
			fields = new ArrayList<FormField>();
		}
		return fields;
	}

	public void setFields(List<FormField> fields) {
		this.fields = fields;
	}

	public void addField(FormField ff) {
		this.getFields().add(ff);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isReadOnly() {
		return readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public List<TableEvent> getGridEvents() {
		return gridEvents;
	}

	public void setGridEvents(List<TableEvent> gridEvents) {
		this.gridEvents = gridEvents;
	}

	public List<TableEvent> getStoreEvents() {
		return storeEvents;
	}

	public void setStoreEvents(List<TableEvent> storeEvents) {
		this.storeEvents = storeEvents;
	}

	public List<TableEvent> getSelectionEvents() {
		return selectionEvents;
	}

	public void setSelectionEvents(List<TableEvent> selectionEvents) {
		this.selectionEvents = selectionEvents;
	}

	/**
	 * This adds to the field directly rather than through a lazy getter, so after
	 * setGridEvents(null) the call throws NullPointerException; the other two add methods behave
	 * the same way.
	 */
	public void addGridEvent(TableEvent event) {
		this.gridEvents.add(event);
	}
	
	public void addStoreEvent(TableEvent event) {
		this.storeEvents.add(event);
	}
	
	public void addSelectionEvent(TableEvent event) {
		this.selectionEvents.add(event);
	}

}
