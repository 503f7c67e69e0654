/*
 * Shared chart defaults that cannot be instantiated: field ids, a white background, a zero
 * minimum, a CSS-style font string for pie labels and two paddings.
 */
package com.valdador.pwfl.form.constant;

import com.valdador.pwfl.form.util.object.Color;

public final class ChartDefaults {
	
	public static final String NAME_FIELD_ID = "name";	
	public static final String DATA_FIELD_ID_PREFIX = "data";	
	public static final Color BACKGROUND_COLOR = new Color(255, 255, 255);
	public static final Float MINIMUM = 0f;
	public static final String PIE_LABEL_FONT = "16px 'Trebuchet MS', Helvetica, sans-serif";
	public static final Integer INSET_PADDING = 10;
	public static final Integer PIE_CHART_INSET_PADDING = 40;
	/**
	 * Typed as Object but holds Boolean false.
	 */
	public static final Object NO_DONUT = false;	
	
	private ChartDefaults() {		
	}
}
