package com.valdador.pwfl.workflow.variable.format;

/**
 * Decimal precisions of amount fields: two places unless a field sets its own, and -1 for no
 * limit.
 */
public final class FormatConstants {

	public static final int AMOUNT_DECIMAL_PRECISION = 2;
	public static final int UNLIMITED_DECIMAL_PRECISION = -1;

	private FormatConstants() {
	}

}
