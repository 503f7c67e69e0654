/*
 * Configuration DTO that links a group name to a user profile key and a default profile key. All
 * three are plain settable strings, null until they are set.
 */
package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

@NoArgsConstructor
public class ConfigurationDtoPasswordPolicyAssignment extends ConfigurationDtoConfigObject {

    @Getter
    @Setter
    private String userProfileKey;

    @Getter
    @Setter
    private String defaultProfileKey;

    @Getter
    @Setter
    private String groupName;

}
