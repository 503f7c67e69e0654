/*
 * Maps the trigger action codes "all" and "query" to constants by exact, case-sensitive match.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum TriggerAction {
	
	ALL("all"), QUERY("query");
	
	private String name;
	
	private TriggerAction(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Returns null for null or unmatched input, so callers must handle its absence.
	 */
	public static TriggerAction getByName(String name) {
		if(name == null)
			return null;
		for(TriggerAction triggerAction : values()){
			if(triggerAction.getName().compareTo(name) == 0)
				return triggerAction;
		}
		return null;
	}
	

}
