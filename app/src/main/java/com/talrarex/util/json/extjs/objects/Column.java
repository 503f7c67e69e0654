/*
 * Holds one grid column's configuration with getters and setters for each property. The
 * constructor sets every property except xtype and editor, which stay null until their setters
 * run.
 */
package com.talrarex.util.json.extjs.objects;

import com.talrarex.util.json.extjs.types.ColumnXType;

import lombok.Getter;
import lombok.Setter;

/**
 * An ExtJS grid column; the property names are the ExtJS configuration's.
 */
@Getter
@Setter
public class Column {

	private String id;
	private String dataIndex;
	private String header;
	private String tooltip;
	private boolean sortable;
	private boolean hidden;
	private boolean editable;
	private boolean menuDisabled;
	/**
	 * Boxed, so a column may leave its width unset as null.
	 */
	private Integer width;
	private String renderer;
	private String format;
	private String align;
	private String css;
	private ColumnXType xtype;
	private Editor editor;

	public Column(String id, String dataIndex, String header, String tooltip, boolean sortable, boolean hidden,
			boolean editable, boolean menuDisabled, Integer width, String renderer, String format, String align, String css) {
		this.id = id;
		this.dataIndex = dataIndex;
		this.header = header;
		this.tooltip = tooltip;
		this.sortable = sortable;
		this.hidden = hidden;
		this.editable = editable;
		this.menuDisabled = menuDisabled;
		this.width = width;
		this.renderer = renderer;
		this.format = format;
		this.align = align;
		this.css = css;
	}
}
