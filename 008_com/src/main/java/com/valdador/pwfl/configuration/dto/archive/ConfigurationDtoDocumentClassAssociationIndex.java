/*
 * Pairs a parent index name with a child index name for one document class association, using
 * Lombok-generated accessors.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassAssociationIndex extends ConfigurationDtoConfigObject {

    private String parentIndexName;

    private String childIndexName;
}
