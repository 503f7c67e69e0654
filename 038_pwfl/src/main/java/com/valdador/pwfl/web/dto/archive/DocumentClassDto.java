/*
 * Carries a document class's settings to the web layer, adding translated name and description
 * beside the raw ones and using DTO types for the expiration type and cipher settings.
 */
package com.valdador.pwfl.web.dto.archive;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Builder
@Getter
@Setter
public class DocumentClassDto {
    private Long id;
    private String name;
    private String translatedName;
    private String description;
    private String translatedDescription;
    private Long maxFileSizeMb;
    private ExpirationTypeDto expirationType;
    private String expiration;
    DirectoryDto directory;
    private boolean indexing;
    private boolean encoding;
    private CipherAlgorithmDto cipherAlgorithm;
    private Long keyLength;
    private CipherModeDto cipherMode;
    private boolean compressing;
    private boolean showByLink;
    private String logicalConnection;
    private String iconName;
    private String iconColor;
    private String allowedExtensions;
    private String blockedExtensions;
}
