package com.talrarex.util.json.extjs.objects;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * An ExtJS toolbar button; the property names are the ExtJS configuration's.
 */
@Getter
@AllArgsConstructor
public class Button {

	private boolean disabled;
	private String handler;
	private String icon;
	private String cls;
	private String id;
	private String text;
	private String tooltip;
}
