/*
 * Maps sort directions to their uppercase names; matching is exact, so "asc" is unknown, and null
 * or unknown input defaults to ASC.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum Direction {
	ASC("ASC"),
	DESC("DESC");
	
	private String name;
	
	Direction(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static Direction getByName(String name) {
		if (name == null) {
			return ASC;
		}
		for (Direction direction : Direction.values()) {
			if (direction.getName().compareTo(name) == 0) {
				return direction;
			}
			
		}
		return ASC;
	}
}
