package com.valdador.pwfl.workflow.activity.transfer.replacement.domain;

/**
 * The information of a user that a replacement variable takes.
 */
public enum UserInfoType {
	LOGIN, FIRST_NAME, LAST_NAME, EMAIL;

	public String getValue() {
		return name();
	}
}
