package com.valdador.cuf.math;

import java.math.BigDecimal;

/**
 * Arithmetic on amounts without the binary rounding of double (0.1 + 0.2 is 0.3).
 */
public final class MathFunctions {

	private MathFunctions() {
	}

	public static double add(double a, double b) {
		return BigDecimal.valueOf(a).add(BigDecimal.valueOf(b)).doubleValue();
	}
}
