/*
 * Wraps every request in a RealIpRequestWrapper before passing it on, so the filters and servlets
 * later in the chain receive the wrapper instead of the original request object.
 */
package com.valdador.pwfl.web.filter.realip;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import java.io.IOException;

public class RealIpFilter implements Filter {

    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
        // The cast assumes an HTTP request; a plain ServletRequest would cause a
        // ClassCastException here.
        filterChain.doFilter(new RealIpRequestWrapper((HttpServletRequest) servletRequest), servletResponse);
    }
}
