/*
 * Resolves a destination name by exact, case-sensitive constant name; anything else, null
 * included, becomes UNSUPPORTED.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum ActionAcceptButtonDestination {
	TASKFORM,
	GROUPFORM,
	ALL,
	UNSUPPORTED;
	
	public static ActionAcceptButtonDestination getByName(String destinationName) {
		try {
			return ActionAcceptButtonDestination.valueOf(destinationName);
		} catch (Exception e) {
			return ActionAcceptButtonDestination.UNSUPPORTED;
		}
	}
}
