package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported user setting.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoUserSetting extends ConfigurationDtoConfigObject {

    public ConfigurationDtoUserSetting(String displayName) {
        super(displayName);
    }
}
