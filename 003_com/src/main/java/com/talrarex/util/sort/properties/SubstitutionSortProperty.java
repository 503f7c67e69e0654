/*
 * Maps column numbers to property paths, which DisplayTagUtils.getSorter looks up by the requested
 * sort column.
 */
package com.talrarex.util.sort.properties;

public enum SubstitutionSortProperty implements SortProperty {
	/**
	 * ID must stay first because getSorter falls back to the first constant, and its -1 also
	 * matches the -1 returned when no sort parameter is sent.
	 */
	ID(-1, "id"),
	PROCESS(0, "processDefId"),
	ROLE(1, "substituted.userName"),
	SUBSTITUTED_NAME(2, "substituted.firstName"),
	SUBSTITUTE_NAME(3, "substitute.firstName"),
	START_DATE(4, "lStartDate"),
	FINISH_DATE(5, "lFinishDate");
	
	private String sortProperty;
	private Integer columnNumber;
	
	SubstitutionSortProperty(int columnNumber, String property) {
		this.columnNumber = columnNumber;
		this.sortProperty = property;
	}
	
	@Override
	public String getProperty() {
		return sortProperty;
	}

	@Override
	public Integer getColumnNumber() {
		return columnNumber;
	}

}
