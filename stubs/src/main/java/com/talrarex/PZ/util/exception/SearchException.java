/*
 * Stand-in for com.talrarex.PZ.util.exception.SearchException of the PZ module (no part of this program,
 * served by no registry), written from its caller (010_com's PzSeeker): a search the configuration or the
 * process's values make impossible.
 */
package com.talrarex.PZ.util.exception;

public class SearchException extends Exception {

	private static final long serialVersionUID = 1L;

	public SearchException(String message) {
		super(message);
	}
}
