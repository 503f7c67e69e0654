package com.valdador.pwfl.form.data;

import lombok.Getter;
import lombok.Setter;

/**
 * A field of an Ext JS data model: name, type, date format and default value.
 */
@Getter
@Setter
public class Field {

	private Object defaultValue;

	private String dateFormat;
	private String name;
	private String type;

}
