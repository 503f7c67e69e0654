/*
 * Resolves a template item type by constant name first, then by alias, so names such as
 * ACTIONBUTTON or BARCODE_PRINT resolve to BUTTON.
 */
package com.valdador.pwfl.form.util.enumeration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum FormTemplateItemType {

	VARIABLE,
	VARIABLE_SET,
	LABEL,
	CHART,
	IMAGE,
	BUTTON(
			"HTTP_LINK",
			"ACTIONBUTTON",
			"ACTION_ACCEPT_BUTTON",
			"GENERATE_PDF_BUTTON",
			"ADD_FILE_BUTTON",
			"BARCODE_PRINT");

	private List<String> aliases;

	/**
	 * Constants without aliases get an empty list, so the alias scan needs no null check.
	 */
	FormTemplateItemType() {
		this.aliases = Collections.emptyList();
	}

	FormTemplateItemType(String... alias) {
		this.aliases = Arrays.asList(alias);
	}

	public static FormTemplateItemType getItemType(String type) {
		try {
			return valueOf(type);
		} catch (Exception e) {
			for (FormTemplateItemType templateType : values()) {
				if (templateType.aliases.contains(type)) {
					return templateType;
				}
			}
			// Unknown and null types fall back to VARIABLE, since neither alias list contains
			// null.
			return VARIABLE;
		}
	}
}
