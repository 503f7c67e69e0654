/*
 * Date and number patterns. The JS patterns use letter codes such as Y-m-d, and the Java ones use
 * yyyy-MM-dd style.
 */
package com.valdador.pwfl.form.constant;

public final class Format {

	public static final String DEFAULT_JS_DATE_FORMAT = "Y-m-d";
	public static final String DEFAULT_JS_DATETIME_FORMAT = "Y-m-d H:i:s";
	public static final String DEFAULT_JAVA_DATE_FORMAT = "yyyy-MM-dd";
	public static final String DEFAULT_JAVA_DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss";
	public static final String COMMENT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";	
	/**
	 * As DecimalFormat patterns in an English locale, 1234.56 shows as 1,234.56 here and as 1,235
	 * with the integer pattern.
	 */
	public static final String AMOUNT_DECIMAL_FORMAT = "#,##0.00";
	public static final String INTEGER_DECIMAL_FORMAT = "#,##0";
		
	private Format() {
	}
}
