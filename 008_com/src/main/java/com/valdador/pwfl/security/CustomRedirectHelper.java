/*
 * Declares the hook CustomRedirectInfo uses to sanitize every localized redirect value.
 */
package com.valdador.pwfl.security;

interface CustomRedirectHelper {

    String sanitizeRedirectHtml(String html);

}
