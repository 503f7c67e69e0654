/*
 * Block cipher modes with a readable name and whether each needs an IV: GCM does, ECB does not.
 */
package com.valdador.pwfl.archive;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public enum CipherMode {
    ECB("Electronic Codebook", false),
    GCM("Galois/Counter Mode", true),
    ;

    private final String description;
    private final boolean requiresIV;

}
