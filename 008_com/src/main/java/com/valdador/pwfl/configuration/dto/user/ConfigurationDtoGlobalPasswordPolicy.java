/*
 * Holds a default profile name and a user profile key as plain settable strings. It has only the
 * implicit no-arg constructor, so both start as null.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.Setter;

public class ConfigurationDtoGlobalPasswordPolicy extends ConfigurationDtoConfigObject {

    @Getter
    @Setter
    private String defaultProfile;

    @Getter
    @Setter
    private String userProfileKey;
}
