package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.CipherMode;

import lombok.Builder;
import lombok.Getter;

/**
 * A cipher mode a document class may use: its name, description and whether it needs an
 * initialization vector.
 */
@Getter
@Builder
public class CipherModeDto {

    private String name;
    private String description;
    private boolean requiresIV;

    public static CipherModeDto from(CipherMode cipherMode) {
        return CipherModeDto.builder()
                .name(cipherMode.name())
                .description(cipherMode.getDescription())
                .requiresIV(cipherMode.isRequiresIV())
                .build();
    }
}
