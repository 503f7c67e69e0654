/*
 * Holds two string constants, each equal to its own field name.
 */
package com.valdador.pwfl.form.constant;

public final class SharkConfig {
	public final static String DEFAULT_ADMINISTRATOR_USERNAME = "DEFAULT_ADMINISTRATOR_USERNAME";
	public final static String DEFAULT_ADMINISTRATOR_PASSWORD = "DEFAULT_ADMINISTRATOR_PASSWORD";
	
	/**
	 * Private constructor blocks instantiation.
	 */
	private SharkConfig() {}
}
