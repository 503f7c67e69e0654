/*
 * DTO describing a document class: storage, encryption, indexing and extension settings, a
 * directory, icon and file name template, and six child containers for indexes, actions, rights,
 * protections, condition protections and associations. Identity and hash rest on the name alone,
 * and the named constructor also copies that name into the metadata display value.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;
import com.valdador.pwfl.configuration.dto.common.right.ConfigurationDtoRightsContainer;

import java.util.Objects;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClass extends ConfigurationDtoConfigObject {

    private String name;
    private String description;
    private String expiration;
    private String expirationType;
    private boolean encoding;
    private boolean compressing;
    private boolean showByLink;
    private Long ftsServerId;
    private String cipherAlgorithm;
    private Long keyLength;
    private String cipherMode;
    private Long orderId;
    private boolean indexing;
    private Long maxFileSize;
    private String logicalConnection;
    private ConfigurationDtoDirectory docClassDirectory;
    private ConfigurationDtoIcon icon;
    private String allowedExtensions;
    private String blockedExtensions;

    /**
     * Child containers are created eagerly, so they are non-null unless a setter replaces them
     * with null.
     */
    private ConfigurationDtoDocumentClassIndexesContainer indexes = new ConfigurationDtoDocumentClassIndexesContainer();
    private ConfigurationDtoDocumentClassActionsContainer actions = new ConfigurationDtoDocumentClassActionsContainer();
    private ConfigurationDtoRightsContainer rights = new ConfigurationDtoRightsContainer();
    private ConfigurationDtoDocumentClassProtectionsContainer protections = new ConfigurationDtoDocumentClassProtectionsContainer();
    private ConfigurationDtoDocumentClassConditionProtectionsContainer conditionProtections = new ConfigurationDtoDocumentClassConditionProtectionsContainer();
    private ConfigurationDtoDocumentClassAssociationsContainer associations = new ConfigurationDtoDocumentClassAssociationsContainer();

    /**
     * No default: stays null until set.
     */
    private ConfigurationDtoFileNameTemplate fileNameTemplate;

    /**
     * The display value is copied once here; setName afterwards changes identity but leaves the
     * displayed text as it was.
     */
    public ConfigurationDtoDocumentClass(String name) {
        super(name);
        this.name = name;
    }

    // Document classes are identified by name only
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ConfigurationDtoDocumentClass that = (ConfigurationDtoDocumentClass) o;
        // Because only the name counts, renaming a class while it sits in a HashSet or as a map
        // key breaks lookups.
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name);
    }
}
