/*
 * Servlet filter that catches requests for /Goto.do whose path, after the context path, starts
 * with a double slash, and redirects them to the single-slash form while keeping the query string.
 * Every other request passes down the chain unchanged. The casts assume HTTP requests and
 * responses.
 */
package com.valdador.pwfl.web.filter;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;

public class DoubleSlashesGotoRedirectFilter implements Filter {

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        HttpServletRequest httpServletRequest = (HttpServletRequest) servletRequest;
        String requestURI = httpServletRequest.getRequestURI();
        String contextPath = httpServletRequest.getContextPath();
        String servletPath = httpServletRequest.getServletPath();
        // Goto.do requested with a leading double slash: redirect to the normalized path
        if("/Goto.do".equals(servletPath) && requestURI.substring(contextPath.length()).startsWith("//")) {
            HttpServletResponse httpServletResponse = (HttpServletResponse) servletResponse;
            String queryString = httpServletRequest.getQueryString();
            // Rebuilt from the context and servlet path, so /app//Goto.do?x=1 redirects to
            // /app/Goto.do?x=1.
            String newRequestURI = contextPath + servletPath + (queryString != null ? "?" + queryString : "");
            httpServletResponse.sendRedirect(newRequestURI);
        } else {
            filterChain.doFilter(httpServletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {
    }
}
