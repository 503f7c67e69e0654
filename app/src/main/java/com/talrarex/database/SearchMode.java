package com.talrarex.database;

/**
 * How a search view's variable is compared: with one value, or within the range of its two values.
 */
public enum SearchMode {
	SINGLE,
	RANGE
}
