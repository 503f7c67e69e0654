/*
 * Mutable holder pairing a data source id with default group names.
 */
package com.valdador.pwfl.security;

import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@AllArgsConstructor
public class UserCreationStrategyDuringAuthentication {
    String createUserFromDataSourceId;
    List<String> defaultGroupNames;

    /**
     * Starts with an empty mutable list so group names can be added later without a null check.
     */
    public UserCreationStrategyDuringAuthentication(String createUserFromDataSourceId) {
        this.createUserFromDataSourceId = createUserFromDataSourceId;
        this.defaultGroupNames = new ArrayList<>();
    }
}
