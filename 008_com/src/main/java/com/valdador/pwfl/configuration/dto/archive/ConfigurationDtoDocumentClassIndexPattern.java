/*
 * Describes an index pattern and the replacement text that goes with it, plus whether the pattern
 * is a regular expression.
 */
package com.valdador.pwfl.configuration.dto.archive;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoDocumentClassIndexPattern extends ConfigurationDtoConfigObject {

    private String pattern;

    private String replacement;

    /**
     * Boxed Boolean, so it may be null as well as true or false; Lombok names its accessors
     * getIsRegex and setIsRegex.
     */
    private Boolean isRegex;
}
