package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported user, known by its user name.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoUser extends ConfigurationDtoConfigObject {

    private String userName;

    public ConfigurationDtoUser(String displayName) {
        super(displayName);
    }
}
