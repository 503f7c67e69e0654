package com.valdador.cuf.archive.verification.model;

/** A verification's outcome: null message when every condition is met, else what is missing. */
public class VerificationResult {

	private final String message;

	public VerificationResult(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
