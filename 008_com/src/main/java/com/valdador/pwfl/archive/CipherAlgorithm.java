/*
 * Cipher algorithms, each listing the key lengths in bits it accepts, e.g. DES only 56 and AES
 * 128, 192 or 256.
 */
package com.valdador.pwfl.archive;

import java.util.Arrays;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum CipherAlgorithm {
    AES(Arrays.asList(128L, 192L, 256L)),
    Blowfish(Arrays.asList(64L, 128L, 256L, 448L)),
    DES(Arrays.asList(56L)),
    RC2(Arrays.asList(64L, 128L)),
    ;


    private final List<Long> allowedKeyLengths;
}
