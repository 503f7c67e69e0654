/*
 * Servlet filter that makes each request parse its parameters before the rest of the chain runs,
 * and logs any throwable from the chain before rethrowing it. URL mappings are added at runtime
 * through a registration that is looked up once, at class initialisation, in the ServletContext
 * taken from the Spring context.
 */
package com.valdador.pwfl.filter;

import com.valdador.pwfl.util.SpringContext;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.FilterRegistration;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import lombok.extern.slf4j.Slf4j;

/**
 * Sets filter with given url patterns. Forces set character encoding for request which has not been set before.
 * Catches Throwables and logs errors before rethrowing them.
 */

@Slf4j
public class ForceRequestEncodingFilter implements Filter {

    private static FilterRegistration filter;

    static {
        // Runs when the class is first used, so the Spring context must already be up and the
        // filter must be registered under its simple class name.
        ServletContext servletContext = SpringContext.getBean(ServletContext.class);
        filter = servletContext.getFilterRegistration(ForceRequestEncodingFilter.class.getSimpleName());
    }

    public static void registerUrlPattern(String... urlPatterns) {
        filter.addMappingForUrlPatterns(null, false, urlPatterns);
    }

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        try {
            request.getParameter("");
            chain.doFilter(request, response);
        } catch (Throwable e) {
            log.error(e.getMessage(), e);
            throw e;
        }
    }

    @Override
    public void destroy() {
    }

}
