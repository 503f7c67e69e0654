/*
 * Presents a CipherAlgorithm constant by its name, together with the key lengths it allows.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.CipherAlgorithm;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

@Getter
@Builder
public class CipherAlgorithmDto {

    private String name;

    private List<Long> allowedKeyLengths;

    /**
     * Uses name(), so the string is the enum constant's identifier; the key-length list is passed
     * through as returned.
     */
    public static CipherAlgorithmDto from(CipherAlgorithm cipherAlgorithm) {
        return CipherAlgorithmDto.builder()
                .name(cipherAlgorithm.name())
                .allowedKeyLengths(cipherAlgorithm.getAllowedKeyLengths())
                .build();
    }
}
