package com.valdador.pwfl.web.filter;

import jakarta.servlet.Filter;
import jakarta.servlet.FilterChain;
import jakarta.servlet.FilterConfig;
import jakarta.servlet.ServletException;
import jakarta.servlet.ServletRequest;
import jakarta.servlet.ServletResponse;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Redirects Goto.do requests whose path after the context starts with a double slash. All other
 * requests pass through unchanged.
 */
public class DoubleSlashesGotoRedirectFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        // Assumes an HTTP request; any other request type fails this cast.
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        String requestURI = httpServletRequest.getRequestURI();
        String contextPath = httpServletRequest.getContextPath();
        String servletPath = httpServletRequest.getServletPath();
        // Goto.do requested with a leading double slash: redirect to the normalized path
        if("/Goto.do".equals(servletPath) && requestURI.substring(contextPath.length()).startsWith("//")) {
            HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
            String newRequestURI = contextPath + servletPath + "?" + httpServletRequest.getQueryString();
            // The chain is not invoked on this branch, so the redirect response ends processing of
            // the request.
            httpServletResponse.sendRedirect(newRequestURI);
        } else {
            filterChain.doFilter(httpServletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {
    }
}
