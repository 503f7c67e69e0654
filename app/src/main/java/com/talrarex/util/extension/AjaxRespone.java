package com.talrarex.util.extension;

/**
 * One item of an autoupdate's answer: the form field it fills (a destination of the autoupdate)
 * and the value it gets, written by the action's response page as an item of the AJAX answer.
 */
public class AjaxRespone {

	private final String name;
	private final String value;

	public AjaxRespone(String name, String value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public String getValue() {
		return value;
	}
}
