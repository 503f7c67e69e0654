/*
 * Classifies option names of a variable set table into fixed settings, prefixed option groups, or
 * columns.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum VariableSetConfig {
	DT_TABLE_ID, 
	DT_TABLE_NAME,
	
	DT_COLLAPSIBLE,
	DT_COLLAPSED,
	DT_STATEFUL,
	
	DT_LOCAL,
	
	DT_CONF,
	DT_EVENT,
	DT_GROUPER,
	COLUMN, 
	DT_TABLE_AUTO_HEIGHT,
	
	DT_TABLE_MIN_HEIGHT,
	
	DT_TABLE_MAX_HEIGHT,
	
	DT_TABLE_SHOW_DELETE_CONFIRMATION,
	
	DT_CLICKS_TO_EDIT,
	DT_TABLE_HIDE_ROW_NUMBER,
	
	DT_BUTTONS_FILL_POSITION,
	DT_SORTER,
	DT_TABLE_COLUMNS_FILTERS;
	
	/**
	 * Options starting with a group prefix map to that group; unknown names are treated as columns.
	 */
	public static VariableSetConfig getConfigOption(String optionName){
		VariableSetConfig option;
		try{
			// The prefix checks uppercase the name first, so "dt_conf_width" and "DT_CONFX" both
			// map to DT_CONF, as do similar names for the other three prefixes.
			if(optionName.toUpperCase().startsWith(DT_CONF.toString())){
				option = VariableSetConfig.DT_CONF;
			} else if(optionName.toUpperCase().startsWith(DT_EVENT.toString())){
				option = VariableSetConfig.DT_EVENT;
			} else if(optionName.toUpperCase().startsWith(DT_GROUPER.toString())){
				option = VariableSetConfig.DT_GROUPER;
			} else if(optionName.toUpperCase().startsWith(DT_SORTER.toString())){
				option = VariableSetConfig.DT_SORTER;
			} else {
				// Any other name must equal a constant exactly; "dt_local" fails here and, like
				// null, where toUpperCase throws, ends in the catch as COLUMN.
				option = VariableSetConfig.valueOf(optionName);
			}
		}catch(Exception ex){
			option = VariableSetConfig.COLUMN;
		}
		return option;
	}
}
