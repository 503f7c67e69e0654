/*
 * Column setup for an org structure chooser. Ids and headers are parallel arrays, so index 0 is
 * last name and index 1 is first name.
 */
package com.valdador.pwfl.form.constant;

public final class OrgStructureListDefinition {

	public static final String[] CHOOSER_ELEMENT_IDS = {"FIELD_DATA_LAST_NAME", "FIELD_DATA_FIRST_NAME", "FIELD_DATA_USER_ID"};
	public static final String[] CHOOSER_ELEMENT_NAMES = {"Nazwisko", "Imie", ""};
	/**
	 * The user id column has an empty header but supplies the displayed value.
	 */
	public static final String DISPLAY_VALUE_FIELD = "FIELD_DATA_USER_ID";
	
	private OrgStructureListDefinition() {		
	}
}
