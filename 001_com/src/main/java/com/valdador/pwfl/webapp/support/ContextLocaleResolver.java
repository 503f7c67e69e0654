/*
 * Supplies Spring MVC with the locale already bound to the current thread by LocaleContextHolder
 * rather than deriving one from the request, and refuses all attempts to change it.
 */
package com.valdador.pwfl.webapp.support;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import lombok.extern.slf4j.Slf4j;

import org.springframework.context.i18n.LocaleContext;
import org.springframework.context.i18n.LocaleContextHolder;
import org.springframework.web.servlet.LocaleContextResolver;

@Slf4j
public class ContextLocaleResolver implements LocaleContextResolver {

    @Override
    public LocaleContext resolveLocaleContext(HttpServletRequest request) {
        return LocaleContextHolder.getLocaleContext();
    }

    @Override
    public void setLocaleContext(HttpServletRequest request, HttpServletResponse response, LocaleContext locale) {
        // The change is never applied; the request URI is only logged as a warning.
        log.warn("Illegal attempt to set locale context for request: {}", request.getRequestURI());
    }
}
