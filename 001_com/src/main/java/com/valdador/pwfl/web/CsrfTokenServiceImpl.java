/*
 * Gives callers the masked CSRF token as a DTO with its value, header name and parameter name. It
 * uses the repository and request handler beans that SecurityConfig exposes, which are the same
 * instances the CSRF filter uses. Reading relies on the handler having put the masked token into
 * the "_csrf" request attribute. Invalidating rotates the stored token and runs the handler again
 * to produce a new masked one.
 */
package com.valdador.pwfl.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.Optional;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.web.csrf.CsrfToken;
import org.springframework.security.web.csrf.CsrfTokenRepository;
import org.springframework.security.web.csrf.CsrfTokenRequestHandler;
import org.springframework.security.web.csrf.DeferredCsrfToken;
import org.springframework.stereotype.Component;

@Component
public class CsrfTokenServiceImpl implements CsrfTokenService {

    @Autowired
    private CsrfTokenRepository csrfTokenRepository;
    @Autowired
    private CsrfTokenRequestHandler csrfTokenRequestHandler;

    @Override
    public Optional<CsrfTokenDto> getMaskedCsrfToken(HttpServletRequest request) {
        // Returns empty when the request has no session, because no session is created here. It
        // also returns empty when the "_csrf" attribute is absent, since map turns a null result
        // into empty.
        return Optional.ofNullable(request.getSession(false))
                .map(session -> (CsrfToken) request.getAttribute(SecurityConfig.CSRF_REQUEST_ATTRIBUTE))
                .map(this::toDto);
    }

    public CsrfTokenDto invalidateMaskedCsrfToken(HttpServletRequest request, HttpServletResponse response) {
        // Saving null removes the stored token, so the following loadDeferredToken yields a new
        // one. The handler then writes its masked form under "_csrf", and that value is read back.
        // Each step depends on the one before it.
        csrfTokenRepository.saveToken(null, request, response);
        DeferredCsrfToken newRawDeferredCsrfToken = csrfTokenRepository.loadDeferredToken(request, response);
        csrfTokenRequestHandler.handle(request, response, newRawDeferredCsrfToken::get);
        CsrfToken newMaskedCsrfToken = (CsrfToken) request.getAttribute(SecurityConfig.CSRF_REQUEST_ATTRIBUTE);
        return toDto(newMaskedCsrfToken);
    }

    private CsrfTokenDto toDto(CsrfToken csrfToken) {
        return new CsrfTokenDto(
                csrfToken.getToken(),
                csrfToken.getHeaderName(),
                csrfToken.getParameterName()
        );
    }
}
