/*
 * Read-only carrier of the local user name, the externally authenticated name and multi-valued
 * attributes, handed to each value provider.
 */
package com.valdador.pwfl.security.extraverifiers;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

@Getter
@AllArgsConstructor
public class AuthenticationParameters {
    private String userName;
    private String userNameFromExternalAuthenticator;
    private Map<String, List<String>> attributes;
}
