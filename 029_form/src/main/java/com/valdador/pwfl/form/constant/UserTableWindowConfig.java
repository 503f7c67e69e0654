package com.valdador.pwfl.form.constant;

/**
 * Used for configuring the user table window
 */
public final class UserTableWindowConfig {

	private UserTableWindowConfig() {
	}

	/**
	 * The 80-wide choose column takes a tenth of the 800-wide window.
	 */
	public static final Integer WIDTH = 800;
	public static final Integer X = 10;
	public static final Integer RESULT_TABLE_HEIGHT = 350;
	public static final Integer CHOOSE_USER_COLUMN_WIDTH = 80;
}
