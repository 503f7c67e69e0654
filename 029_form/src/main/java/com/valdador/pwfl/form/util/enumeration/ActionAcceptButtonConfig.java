/*
 * Names the configuration keys of an accept-action button and maps a raw key string onto them.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum ActionAcceptButtonConfig {
	actionName,
	buttonName,
	jsAction,
	checkForm,
	dcIncludes,
	dcExcludes,
	validators,
	variablesSetters,
	destination,
	filled,
	hideFrame,
	buttonWidth,
	buttonHeight,
	marginTop,
	marginRight,
	marginBottom,
	marginLeft,
	saveBeforeAccept,
	UNSUPPORTED,
	tooltip;
	
	/**
	 * Lookup is exact and case-sensitive; a null or unknown name yields UNSUPPORTED instead of
	 * throwing.
	 */
	public static ActionAcceptButtonConfig getConfigOption(String optionName){
		ActionAcceptButtonConfig option;
		try{
			option = ActionAcceptButtonConfig.valueOf(optionName);
		}catch(Exception ex){
			option = ActionAcceptButtonConfig.UNSUPPORTED;
		}
		return option;
	}
}
