/*
 * Reads Shark's DODS object-id and version column names from SharkProperties, falling back to
 * defaults, and maps ActivityState values to Shark's dotted state strings.
 */
package com.valdador.pwfl.util;

import com.valdador.pwfl.tenancy.SharkProperties;
import com.valdador.pwfl.workflow.activity.ActivityState;

public class SharkUtils {
	
	public static String getSharkIdColumn() {
		return SharkProperties.getProperties().getProperty("DatabaseManager.ObjectIdColumnName", "oid");
	}

	public static String getSharkVersionColumn() {
		return SharkProperties.getProperties().getProperty("DatabaseManager.VersionColumnName", "version");
	}
	
	public static String getSharkState(ActivityState state) {
		// Handles six states, each mapped to an "open" or "closed" string; any other value, null
		// included, fails every comparison and ends in IllegalArgumentException.
		if (state == ActivityState.NOT_STARTED) {
			return "open.not_running.not_started";
		} else if (state == ActivityState.ABORTED){
			return "closed.aborted";
		} else if (state == ActivityState.COMPLETED){
			return "closed.completed";
		} else if (state == ActivityState.RUNNING){
			return "open.running";
		} else if (state == ActivityState.SUSPENDED){
			return "open.not_running.suspended";
		} else if (state == ActivityState.TERMINATED){
			return "closed.terminated";
		} else {
			throw new IllegalArgumentException("Nie obsługiwany stan: " + state);
		}
	}
}
