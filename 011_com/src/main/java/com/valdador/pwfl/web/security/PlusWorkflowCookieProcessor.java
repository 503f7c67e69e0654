/*
 * Tomcat cookie processor that reads its SameSite mode and its Secure flag from system properties
 * each time they are needed, instead of using fixed values.
 */
package com.valdador.pwfl.web.security;

import com.valdador.pwfl.administration.configuration.DefinedSystemParameter;
import com.valdador.pwfl.administration.configuration.SystemProperties;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.apache.tomcat.util.http.Rfc6265CookieProcessor;
import org.apache.tomcat.util.http.SameSiteCookies;

public class PlusWorkflowCookieProcessor extends Rfc6265CookieProcessor {
    @Override
    public SameSiteCookies getSameSiteCookies() {
        // The mode string from the SAMESITE_COOKIE_MODE property is converted by
        // SameSiteCookies.fromString.
        return SameSiteCookies.fromString(SystemProperties.getString(DefinedSystemParameter.SAMESITE_COOKIE_MODE));
    }

    @Override
    public String generateHeader(Cookie cookie, HttpServletRequest request) {
        // Overwrites the Secure flag on every cookie before the header is built, replacing
        // whatever the creating code set.
        cookie.setSecure(SystemProperties.getBoolean(DefinedSystemParameter.USE_SECURE_COOKIE));
        return super.generateHeader(cookie, request);
    }
}
