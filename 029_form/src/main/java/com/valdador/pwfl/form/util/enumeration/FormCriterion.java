/*
 * Maps criterion keys to constants, matched exactly and case-sensitively by getCriterion.
 */
package com.valdador.pwfl.form.util.enumeration;

import org.apache.commons.lang3.StringUtils;

public enum FormCriterion {
	TASK_USER_NAME ("sTaskUserName"),
	PROCESS_ID ("ProccessId"),
	ACTIVITY_ID ("ActivityId"),
	UNKNOWN ("unknown");
	
	private String name;
	
	FormCriterion(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * Null or unknown keys return UNKNOWN; keys must match their stored spelling, so "ActivityId"
	 * matches while "activityId" gives UNKNOWN.
	 */
	public static FormCriterion getCriterion(String criterionName){
		for (FormCriterion formCriterion: FormCriterion.values()) {
			if (StringUtils.equals(formCriterion.getName(), criterionName)) {
				return formCriterion;
			}
		}
		return UNKNOWN;
	}
}
