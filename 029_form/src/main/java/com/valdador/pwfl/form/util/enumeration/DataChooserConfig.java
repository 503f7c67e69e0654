/*
 * Classifies data chooser option keys case-insensitively; unmatched keys, and null through the
 * toUpperCase exception, become CUSTOM_KEY.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum DataChooserConfig {
	CLASSFULLNAME,
	TYPE,
	COMBOFORCESELECTION,
	COMBOFILTERINGDISABLED,
	COMBOLAZYINIT,
	COMBOQUERYDELAY,
	FORMCRITERIA,
	MAPPING, // MAPPING[object_filed]
	COLUMNALIGN,
	CUSTOM_KEY; // property in configuration

	public static DataChooserConfig getConfigOption(String optionName) {
		try {
			// The prefix test lets keys such as mapping[field] reach MAPPING, which valueOf could
			// not match.
			if (optionName.toUpperCase().startsWith("MAPPING")) {
				return MAPPING;
			}
			// CLASS is an alias; CLASSFULLNAME itself still resolves through valueOf.
			if (optionName.toUpperCase().compareTo("CLASS") == 0) {
				return CLASSFULLNAME;
			}
			return DataChooserConfig.valueOf(optionName.toUpperCase());
		} catch (Exception e) {
			return DataChooserConfig.CUSTOM_KEY;
		}
	}
}
