/*
 * Holds a client's changes to a document class as an immutable value: @Value makes every field
 * private and final, and the directory is given by id only.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.CipherAlgorithm;
import com.valdador.pwfl.archive.ExpirationType;

import lombok.Value;

@Value
public class UpdateDocumentClassDto {
    String name;
    String description;
    Long maxFileSizeMb;
    ExpirationType expirationType;
    String expiration;
    Long directoryId;
    boolean indexing;
    boolean encoding;
    CipherAlgorithm cipherAlgorithm;
    Long keyLength;
    boolean compressing;
    boolean showByLink;
    String logicalConnection;
    String iconName;
    String iconColor;
}
