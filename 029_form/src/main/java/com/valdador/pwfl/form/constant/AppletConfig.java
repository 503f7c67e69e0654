/*
 * Groups fixed integers and strings that other code reads: sizes, a relative codebase path, an
 * archive suffix, a key prefix, parameter names and one parameter value.
 */
package com.valdador.pwfl.form.constant;

public final class AppletConfig {

	public static final Integer WIDTH_PER_LETTER = 6;
	
	public static final Integer MARGIN = 20;
	
	public static final Integer HEIGHT = 35;
	
	public static final String CODEBASE = "./Applets";
	
	public static final String ARCHIVE_POSTFIX = ".jar";
	
	public static final String KEY_PREFIX = "com.talrarex.applets.";
	
	public static final String PRINTER_NAME_PARAM_NAME = "printerName";
	
	public static final String PRINTER_NAME_PARAM_VALUE = "Zebra  TLP2844";
	
	public static final String BUTTON_NAME_PARAM_NAME = "buttonName";
	
	public static final String PARAM_PARAM_NAME = "param";
	
	/**
	 * The private constructor blocks instances, so the values are only reached statically.
	 */
	private AppletConfig() {}
	
}
