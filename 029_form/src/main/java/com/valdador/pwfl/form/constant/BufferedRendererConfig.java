/*
 * Holds two integer buffer zone sizes, leading and trailing, as constants with no instances.
 */
package com.valdador.pwfl.form.constant;

public final class BufferedRendererConfig {

	public static final Integer LEADING_BUFFER_ZONE = 40;
	
	public static final Integer TRAILING_BUFFER_ZONE = 20;
	
	private BufferedRendererConfig() {}
	
}
