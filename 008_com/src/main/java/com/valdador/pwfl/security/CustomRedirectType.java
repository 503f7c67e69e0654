/*
 * Kinds of custom redirect: to a URL, or to a page showing HTML.
 */
package com.valdador.pwfl.security;

public enum CustomRedirectType {
    REDIRECT_TO_URL,
    REDIRECT_TO_PAGE_WITH_HTML
}
