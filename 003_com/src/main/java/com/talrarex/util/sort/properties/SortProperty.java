/*
 * Each implementation pairs a table column number with the property name that
 * DisplayTagUtils.getSorter sets on the Sorter when that column is chosen.
 */
package com.talrarex.util.sort.properties;

public interface SortProperty {
	String getProperty();
	
	Integer getColumnNumber();
}
