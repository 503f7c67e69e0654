/*
 * Maps the event names blur, change, select and applet; null or unmatched input defaults to BLUR,
 * so getByName never returns null.
 */
package com.valdador.pwfl.form.util.enumeration;

public enum EventType {
	BLUR("blur"),
	CHANGE("change"),
	SELECT("select"),
	APPLET("applet");
	
	private String name;
	
	EventType(String name) {
		this.name = name;
	}
	
	public String getName() {
		return this.name;
	}
	
	public static EventType getByName(String name) {
		if (name == null) {
			return BLUR;
		}
		for (EventType eventType : EventType.values()) {
			if (eventType.getName().compareTo(name) == 0) {
				return eventType;
			}
		}
		return BLUR;
	}
}
