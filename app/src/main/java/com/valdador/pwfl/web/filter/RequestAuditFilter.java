package com.valdador.pwfl.web.filter;

import com.valdador.pwfl.audit.AuditWrapper;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.util.AuditCategories;
import com.valdador.pwfl.audit.util.AuditTypes;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.EnumUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Writes the audits that servlets, actions and controllers leave on the request, as the "audit"
 * attribute (one AuditWrapper) or the "audits" attribute (a list of them), once the request is done.
 * An audit left without its user, address or category gets the request's user and address (as
 * MDCUserActivityServletFilter takes them: the session's user, the address while there is a session)
 * and its type's category.
 */
public class RequestAuditFilter implements Filter {

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
            throws IOException, ServletException {
        try {
            chain.doFilter(request, response);
        } finally {
            if (request.getAttribute("audit") instanceof AuditWrapper audit) {
                complete(audit, request).log();
            }
            if (request.getAttribute("audits") instanceof List<?> audits) {
                audits.forEach(audit -> complete((AuditWrapper) audit, request).log());
            }
        }
    }

    private static AuditWrapper complete(AuditWrapper audit, ServletRequest request) {
        HttpSession session = ((HttpServletRequest) request).getSession(false);
        if (session != null && ManualAuditBuilder.UNKNOWN.equals(audit.getUserId())
                && session.getAttribute("username") != null) {
            audit.setUserId((String) session.getAttribute("username"));
        }
        if (session != null && ManualAuditBuilder.UNKNOWN.equals(audit.getIpAddress())) {
            audit.setIpAddress(request.getRemoteAddr());
        }
        AuditTypes type = EnumUtils.getEnum(AuditTypes.class, audit.getAuditType());
        if (StringUtils.isEmpty(audit.getAuditCategory()) && type != null) {
            audit.setAuditCategory(AuditCategories.getCategoryNameForAudit(type));
        }
        return audit;
    }
}
