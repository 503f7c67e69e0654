package com.valdador.pwfl.configuration.dto.user;

import com.valdador.pwfl.configuration.dto.ConfigurationDtoConfigObject;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * An exported user, known by its user name, with the names of its groups and the symbols of its
 * positions; its password does not travel.
 */
@Getter
@Setter
@NoArgsConstructor
public class ConfigurationDtoUser extends ConfigurationDtoConfigObject {

    private String userName;
    private String firstName;
    private String lastName;
    private String email;
    private String number;
    private String language;
    private boolean active = true;
    private List<String> groups = new ArrayList<>();
    private List<String> positions = new ArrayList<>();

    public ConfigurationDtoUser(String displayName) {
        super(displayName);
    }
}
