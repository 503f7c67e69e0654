package com.valdador.pwfl.form.util.object;

/**
 * A number that starts at 0 and goes up by one on each increment, passed to the builders that
 * number the items of one kind on a form.
 */
public class Counter {

	private int value;

	public int getValue() {
		return value;
	}

	public void increment() {
		value++;
	}

}
