/*
 * Pairs an input stream with a cipher key string, both exposed by Lombok getters.
 */
package com.valdador.pwfl.archive;

import java.io.InputStream;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class EncryptedFile {
	InputStream inputStream;
	String cipherKey;
}
