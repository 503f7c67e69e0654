/*
 * Resolves PDF button options by exact, case-sensitive constant name, such as "DocClass"; anything
 * else, null included, is UNSUPPORTED.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum GeneratePdfButtonConfig {
	buttonName,
	DocClass,
	checkForm,
	Template,
	UNSUPPORTED;
	
	public static GeneratePdfButtonConfig getConfigOption(String optionName) {
		try {
			return GeneratePdfButtonConfig.valueOf(optionName);
		} catch (Exception e) {
			return GeneratePdfButtonConfig.UNSUPPORTED;
		}
	}
}
