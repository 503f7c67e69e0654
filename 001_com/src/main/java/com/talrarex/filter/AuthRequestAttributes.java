/*
 * Holds the request attribute name set by the authentication filter.
 */
package com.talrarex.filter;

import lombok.experimental.UtilityClass;

@UtilityClass
public final class AuthRequestAttributes {

    public static final String LOGIN_ANONYMOUS_RESOURCE = "PWFL.LOGIN_REQUIRED_RESOURCE";

}
