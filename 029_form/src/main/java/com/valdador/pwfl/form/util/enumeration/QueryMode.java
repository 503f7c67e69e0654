/*
 * Maps the remote and local query modes to constants; the exact, case-sensitive lookup returns
 * null for null or unmatched input such as "Remote".
 */
package com.valdador.pwfl.form.util.enumeration;

public enum QueryMode {
	REMOTE("remote"),
	LOCAL("local");
	
	private String name;
	
	QueryMode(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static QueryMode getByName(String name) {
		if (name == null) {
			return null;
		}
		for (QueryMode queryMode : QueryMode.values()) {
			if (queryMode.getName().compareTo(name) == 0) {
				return queryMode;
			}  
		}
		return null;
	}
}
