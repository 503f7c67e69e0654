package com.valdador.pwfl.web.filter;

import com.valdador.pwfl.audit.AuditWrapper;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Writes the audits that servlets, actions and controllers leave on the request, as the "audit"
 * attribute (one AuditWrapper) or the "audits" attribute (a list of them), once the request is done.
 */
public class RequestAuditFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            chain.doFilter(request, response);
        } finally {
            if (request.getAttribute("audit") instanceof AuditWrapper audit) {
                audit.log();
            }
            if (request.getAttribute("audits") instanceof List<?> audits) {
                audits.forEach(audit -> ((AuditWrapper) audit).log());
            }
        }
    }
}
