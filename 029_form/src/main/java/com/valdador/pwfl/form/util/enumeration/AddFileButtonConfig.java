/*
 * Resolves an add-file button option by exact, case-sensitive constant name; unknown or null names
 * become UNSUPPORTED.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum AddFileButtonConfig {
	buttonName,
	ClassName,
	UNSUPPORTED;
	
	public static AddFileButtonConfig getConfigOption(String optionName) {
		try {
			return AddFileButtonConfig.valueOf(optionName);
		} catch (Exception e) {
			return AddFileButtonConfig.UNSUPPORTED;
		}
	}
}
