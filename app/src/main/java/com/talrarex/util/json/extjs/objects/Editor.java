/*
 * Describes an ExtJS cell editor. Each typed constructor chains to the two-argument one with a
 * fixed xtype and then sets only its own options, so the boxed options of the other kinds stay
 * null.
 */
package com.talrarex.util.json.extjs.objects;

import com.talrarex.util.json.extjs.types.FormXType;

import lombok.Getter;
import lombok.Setter;

/**
 * The ExtJS field that edits a grid column's cells; the property names are the ExtJS
 * configuration's.
 */
@Getter
@Setter
public class Editor {

	private FormXType xtype;
	private Integer width;
	private Integer decimalPrecision;
	private String decimalSeparator;
	private Boolean allowDecimals;
	private String format;
	private Boolean grow;
	private Integer growMin;
	private Integer growMax;
	private String maskRe;
	/**
	 * Starts true, so an empty cell is accepted unless setAllowBlank(false) is called; unlike the
	 * boxed options, it always has a value.
	 */
	private boolean allowBlank = true;
	private String regex;
	/**
	 * Primitive, so it is false until set.
	 */
	private boolean selectOnFocus;

	public Editor(FormXType xtype, Integer width) {
		this.xtype = xtype;
		this.width = width;
	}

	/**
	 * A number field.
	 */
	public Editor(Integer width, Integer decimalPrecision, String decimalSeparator, Boolean allowDecimals) {
		this(FormXType.NUMBERFIELD, width);
		this.decimalPrecision = decimalPrecision;
		this.decimalSeparator = decimalSeparator;
		this.allowDecimals = allowDecimals;
	}

	/**
	 * A date field.
	 */
	public Editor(Integer width, String format) {
		this(FormXType.DATEFIELD, width);
		this.format = format;
	}

	/**
	 * A text area.
	 */
	public Editor(Integer width, Boolean grow, Integer growMin, Integer growMax) {
		this(FormXType.TEXTAREA, width);
		this.grow = grow;
		this.growMin = growMin;
		this.growMax = growMax;
	}
}
