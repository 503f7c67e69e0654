/*
 * Mutable per-object display and selection flags, with defaults that leave an object selected,
 * selectable, visible and expanded with all.
 */
package com.valdador.pwfl.configuration.dto;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * Jackson skips unknown JSON fields here instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoConfigObjectMetadata {

    private boolean configObject = true;
    private boolean configContainer = false;

    private boolean selected = true;
    private boolean selectable = true;

    private String displayValue;

    protected boolean hidden = false;
    protected boolean displayProperties = true;
    protected boolean expandWithAll = true;
    private boolean canBeOverride = true;

}
