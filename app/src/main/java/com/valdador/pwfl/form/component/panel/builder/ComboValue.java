package com.valdador.pwfl.form.component.panel.builder;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * One entry of a fixed-values combo box: the text shown and the value submitted.
 */
@Getter
@AllArgsConstructor
public class ComboValue {

	private final String text;
	private final String value;

}
