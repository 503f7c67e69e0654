/*
 * Enumerates recognised configuration option names; getConfigOption matches them exactly and
 * case-sensitively, turning null or unknown names into UNSUPPORTED.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum DtConfig {
	variableSetId, variable_set, disabled, handler, icon, cls, id, text, tooltip, destination, color, skinColors, UNSUPPORTED;
	
    public static DtConfig getConfigOption(String optionName){
    	DtConfig option;
		try{
			 option = DtConfig.valueOf(optionName);
		}catch(Exception ex){
			option = DtConfig.UNSUPPORTED;
		}
		return option;
    }
}
