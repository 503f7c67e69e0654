package com.valdador.pwfl.configuration.dto.favourites;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported favourites set.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoSet extends ConfigurationDtoConfigObject {

    public ConfigurationDtoSet(String displayName) {
        super(displayName);
    }
}
