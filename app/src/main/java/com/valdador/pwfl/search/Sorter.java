package com.valdador.pwfl.search;

/**
 * Sort order of a search: the property to sort by and its direction, ascending unless set.
 */
public class Sorter {

	private String property;

	private SortDirection direction = SortDirection.ASC;

	public Sorter() {
	}

	public Sorter(String property) {
		this.property = property;
	}

	public Sorter(String property, SortDirection direction) {
		this.property = property;
		this.direction = direction;
	}

	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public SortDirection getDirection() {
		return direction;
	}

	public void setDirection(SortDirection direction) {
		this.direction = direction;
	}
}
