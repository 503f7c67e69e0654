/*
 * Declares audit storage on top of the generic editable DAO: a filtered, sorted page with a total
 * count; lookup by id; average duration per type; and bulk deletion by start-time cutoff,
 * start-time range or user.
 */
package com.valdador.pwfl.audit.dao;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.support.EditableDao;

import java.util.Date;
import java.util.HashMap;

public interface AuditDao extends EditableDao<Audit, Long> {

    AuditFetchResult getAudits(String orderBy, boolean asc, int offset, Integer limit, FilterConfig filterConfig);

    AuditFetchResult getAuditsForLastActivity(String orderBy, boolean asc, int offset, int limit, FilterConfig filterConfig);

    Audit getAudit(Long auditId);

    HashMap<String, Long> getAvgDurations();

    int deleteAudits(Date date);

    int deleteAudits(Date dateFrom, Date dateTo);

    int deleteAudits(String userId);
}
