package com.valdador.pwfl.form.language;

import java.util.Locale;

/**
 * Information for translation of the contents related to the activity in form.
 * 
 */
public interface ActivityTranslationInfo {
	
	/**
	 * Location set for the tranlation.
	 */
	Locale getLocale();
	
	/**
	 * ID of the package.
	 */
	String getPackageId();
	
	/**
	 * Version of the package.
	 */
	String getPackageVersion();
	
	/**
	 * ID of the process definition.
	 */
	String getProcessDefId();
	
	/**
	 * ID of the activity definition.
	 */
	String getActivityDefId();

}
