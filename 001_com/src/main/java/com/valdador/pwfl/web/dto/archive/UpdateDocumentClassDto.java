/*
 * Immutable request body carrying the full set of editable settings for a document class: naming
 * and description, size and expiration limits, target directory, indexing, encryption and
 * compression options, icon styling and extension filters. Lombok's @Value makes the class final
 * and generates getters, equals, hashCode and toString over all eighteen fields. The hand-written
 * constructor is the only way to set them.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.CipherAlgorithm;
import com.valdador.pwfl.archive.CipherMode;
import com.valdador.pwfl.archive.ExpirationType;

import java.beans.ConstructorProperties;

import lombok.Value;

@Value
public class UpdateDocumentClassDto {

    private final String name;
    private final String description;
    private final Long maxFileSizeMb;
    private final ExpirationType expirationType;
    private final String expiration;
    private final Long directoryId;
    /**
     * The four flags are primitive booleans, so they cannot be null, unlike the Long and enum
     * settings, which may be null when a value is absent.
     */
    private final boolean indexing;
    private final boolean encoding;
    private final CipherAlgorithm cipherAlgorithm;
    private final Long keyLength;
    private final CipherMode cipherMode;
    private final boolean compressing;
    private final boolean showByLink;
    private final String logicalConnection;
    private final String iconName;
    private final String iconColor;
    private final String allowedExtensions;
    private final String blockedExtensions;

    /**
     * The names are matched to constructor parameters by position, so this list must keep the
     * parameter order. Adding, removing or reordering a field means changing the list, the
     * parameters and the assignments together, or a property will be bound to the wrong argument.
     */
    @ConstructorProperties({"name", "description", "maxFileSizeMb", "expirationType", "expiration", "directoryId", "indexing", "encoding", "cipherAlgorithm", "keyLength", "cipherMode", "compressing", "showByLink", "logicalConnection", "iconName", "iconColor", "allowedExtensions", "blockedExtensions"})
    public UpdateDocumentClassDto(String name, String description, Long maxFileSizeMb, ExpirationType expirationType, String expiration, Long directoryId, boolean indexing, boolean encoding, CipherAlgorithm cipherAlgorithm, Long keyLength, CipherMode cipherMode, boolean compressing, boolean showByLink, String logicalConnection, String iconName, String iconColor, String allowedExtensions, String blockedExtensions) {
        this.name = name;
        this.description = description;
        this.maxFileSizeMb = maxFileSizeMb;
        this.expirationType = expirationType;
        this.expiration = expiration;
        this.directoryId = directoryId;
        this.indexing = indexing;
        this.encoding = encoding;
        this.cipherAlgorithm = cipherAlgorithm;
        this.keyLength = keyLength;
        this.cipherMode = cipherMode;
        this.compressing = compressing;
        this.showByLink = showByLink;
        this.logicalConnection = logicalConnection;
        this.iconName = iconName;
        this.iconColor = iconColor;
        this.allowedExtensions = allowedExtensions;
        this.blockedExtensions = blockedExtensions;
    }
}
