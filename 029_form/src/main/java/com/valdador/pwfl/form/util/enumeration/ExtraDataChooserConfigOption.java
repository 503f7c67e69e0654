/*
 * Classifies an extra attribute string: one containing "=" is a CUSTOM_KEY, any other a
 * DATA_CHOOSER_ID; null throws inside contains and gives UNKNOWN.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum ExtraDataChooserConfigOption {
	DATA_CHOOSER_ID,
	CUSTOM_KEY,
	UNKNOWN;
	
	public static ExtraDataChooserConfigOption getByExtAttr(String extAttr) {
		try {
			if (extAttr.contains("=")) {
				return ExtraDataChooserConfigOption.CUSTOM_KEY;
			}
			return ExtraDataChooserConfigOption.DATA_CHOOSER_ID;
		} catch (Exception e) {
			return ExtraDataChooserConfigOption.UNKNOWN;
		}
	}
}
