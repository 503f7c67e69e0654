/*
 * Default and minimum sizes for a data chooser window: 700 by 400 by default, at least 400 by 400.
 */
package com.valdador.pwfl.form.constant;

public final class DataChooserWindowConfig {

	public static final Integer WIDTH = 700;
	public static final Integer HEIGHT = 400;
	public static final Integer MIN_WIDTH = 400;
	public static final Integer MIN_HEIGHT = 400;
	public static final Integer X = 10;
	
	private DataChooserWindowConfig() {		
	}
}
