/*
 * Maps lowercase right names, "add" and "read", to document class access rights.
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum DocumentClassRight {
	ADD ("add"),
	READ ("read");
	
	private String name;
	
	DocumentClassRight(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Matching is exact and case-sensitive; null or unrecognised names default to READ, so "ADD"
	 * in capitals yields READ.
	 */
	public static DocumentClassRight getByName(String name){
		for (DocumentClassRight documentClassRight: DocumentClassRight.values()) {
			if (StringUtils.equals(documentClassRight.getName(), name)) {
				return documentClassRight;
			}
		}
		return READ;
	}
}
