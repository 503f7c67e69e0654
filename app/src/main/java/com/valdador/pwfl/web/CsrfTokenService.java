package com.valdador.pwfl.web;

import java.util.Optional;

import javax.servlet.http.HttpServletRequest;

/**
 * The session's CSRF token as the pages and the API's clients send it back (masked, as the filter hands it out).
 */
public interface CsrfTokenService {

    Optional<CsrfTokenDto> getMaskedCsrfToken(HttpServletRequest request);
}
