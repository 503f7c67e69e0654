/*
 * Immutable request payload holding settings for a new document class: limits, expiration, target
 * directory, encryption, compression and extension filters, plus icon and link-display options.
 */
package com.valdador.pwfl.web.dto.archive;

import com.valdador.pwfl.archive.CipherAlgorithm;
import com.valdador.pwfl.archive.CipherMode;
import com.valdador.pwfl.archive.ExpirationType;

import lombok.Value;

@Value
public class CreateDocumentClassDto {

    String name;
    String description;
    Long maxFileSizeMb;
    ExpirationType expirationType;
    String expiration;
    Long directoryId;
    /**
     * Primitive flags cannot be null and default to false, unlike the wrapper Long fields, which
     * may be absent.
     */
    boolean indexing;
    boolean encoding;
    CipherAlgorithm cipherAlgorithm;
    Long keyLength;
    CipherMode cipherMode;
    boolean compressing;
    boolean showByLink;
    String logicalConnection;
    String iconName;
    String iconColor;
    String allowedExtensions;
    String blockedExtensions;

}
