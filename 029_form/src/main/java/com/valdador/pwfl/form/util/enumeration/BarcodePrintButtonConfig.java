/*
 * Resolves barcode print option names exactly; any unmatched or null name falls back to SOURCE,
 * which is itself a real option.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum BarcodePrintButtonConfig {
	LabelPath,
	SOURCE;
	public static BarcodePrintButtonConfig getConfigOption(String optionName) {
		try {
			return BarcodePrintButtonConfig.valueOf(optionName);
		} catch (Exception e) {
			return BarcodePrintButtonConfig.SOURCE;
		}
	}
}
