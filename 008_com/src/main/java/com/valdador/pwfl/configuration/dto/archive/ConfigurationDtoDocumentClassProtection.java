/*
 * Describes one protection entry for a document class: a resource id, whether that id is a group,
 * and a logical connection string.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassProtection extends ConfigurationDtoConfigObject {

    /**
     * Primitive boolean, defaulting to false.
     */
    private boolean group;

    private String resourceId;

    private String logicalConnection;
}
