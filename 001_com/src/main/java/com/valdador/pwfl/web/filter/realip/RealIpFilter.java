package com.valdador.pwfl.web.filter.realip;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;

import java.io.IOException;

/**
 * Assumes an HTTP request: any other ServletRequest fails the cast with ClassCastException. Every
 * later filter and servlet sees the wrapper.
 */
public class RealIpFilter implements Filter {

    @Override
    public void doFilter(final ServletRequest servletRequest, final ServletResponse servletResponse, final FilterChain filterChain) throws IOException, ServletException {
        filterChain.doFilter(new RealIpRequestWrapper((HttpServletRequest) servletRequest), servletResponse);
    }
}
