/*
 * Lombok generates private fields, getters, setters, an all-args constructor and a with-method per
 * field returning a changed copy.
 */
package com.valdador.pwfl.form.template;

import java.util.List;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;
import lombok.experimental.FieldDefaults;
import lombok.experimental.Wither;

@Getter
@Setter
@AllArgsConstructor
@FieldDefaults(level = AccessLevel.PRIVATE)
@Wither
public class Label {

	String align;

	String color;

	Integer fontSize;

	String separator;

	String textDecoration;
	
	Integer width;

	Boolean hidden;

	List<SkinColor> skinColors;

	/**
	 * Passes eight nulls, one per field in declaration order, so every property starts unset.
	 */
	public Label() {
		this(null, null, null, null, null, null, null, null);
	}

}
