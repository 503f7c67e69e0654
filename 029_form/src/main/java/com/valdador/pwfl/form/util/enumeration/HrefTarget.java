/*
 * Maps link targets to their underscore-prefixed names such as _blank; StringUtils.equals handles
 * null, and null or unknown input defaults to BLANK.
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum HrefTarget {
	BLANK("_blank"),
	SEFL("_self"),
	PARENT("_parent"),
	TOP("_top");
	
	private String name;
	
	HrefTarget(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static HrefTarget getByName(String name) {
		for (HrefTarget hrefTarget : HrefTarget.values()) {
			if (StringUtils.equals(hrefTarget.getName(), name)) {
				return hrefTarget;
			}
		}
		return HrefTarget.BLANK;
	}
}
