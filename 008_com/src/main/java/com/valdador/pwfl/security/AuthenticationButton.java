/*
 * Value object for an authentication button, with Lombok generating accessors, a builder and an
 * all-arguments constructor.
 */
package com.valdador.pwfl.security;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;

@Data
@Builder
@AllArgsConstructor
public class AuthenticationButton {

    private String name;
    private SSORedirectType redirectType;
    private final String url;
    private Map<String, String> postParameters;
    private Map<String, String> styles;

}
