/*
 * Nested element description whose tag is kept as a name string but read and written through the
 * Tag enum.
 */
package com.valdador.pwfl.form.util.object;

import com.valdador.pwfl.form.util.enumeration.Tag;

import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class AutoEl {
	private String archive;
	private List<AutoEl> children;
	private String code;
	private String codebase;
	private String id;
	private Boolean mayscript;
	private String name;
	private String src;
	private CSSStyle style;
	private String tag;
	private String value;
	private String sandbox;
	
	/**
	 * Converts the stored name back with Tag.getByName on every call.
	 */
	public Tag getTag() {
		return Tag.getByName(tag);
	}

	public void setTag(Tag tag) {
		// A null tag is ignored and keeps the earlier name.
		if (tag != null) {
			this.tag = tag.getName();
		}
	}
}
