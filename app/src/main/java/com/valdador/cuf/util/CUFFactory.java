/*
 * Hands out a new DocumentVerifier on every call, with nothing cached or shared.
 */
package com.valdador.cuf.util;

import com.valdador.cuf.archive.verification.DocumentVerifier;

/** The client extensions' archive verifier. */
public final class CUFFactory {

	private CUFFactory() {
	}

	public static DocumentVerifier getDocumentVerifier() {
		return new DocumentVerifier();
	}
}
