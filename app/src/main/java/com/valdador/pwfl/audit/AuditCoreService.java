/*
 * Serves read-only pages of audits for a user's last activity, in the form the screens show. The
 * core filter is converted to the DAO's FilterConfig and the sort direction to an ascending flag.
 * AuditDao returns one page plus the total count, and each Audit on the page is mapped through
 * toAuditDtoCore.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.dao.AuditDao;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;
import com.valdador.pwfl.search.CountedResult;
import com.valdador.pwfl.search.SortDirection;

import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * The audits the program's screens read, as AuditDtoCore.
 */
@Service
@Transactional(readOnly = true)
public class AuditCoreService {

    @Autowired
    private AuditDao auditDao;

    /** A page of the audits the filter matches, for a user's last activity. */
    public CountedResult<AuditDtoCore> getAuditsForLastActivity(FilterConfigCore filter, int offset, int limit, String orderBy,
            SortDirection direction) {
        // Any direction other than ASC, null included, asks for descending order.
        AuditFetchResult result = auditDao.getAuditsForLastActivity(orderBy, direction == SortDirection.ASC, offset, limit,
                FilterConfig.fromFilterConfigCore(filter));
        // The count covers all matching audits, not just this page.
        return new CountedResult<>(result.getCount(),
                result.getAudits().stream().map(Audit::toAuditDtoCore).collect(Collectors.toList()));
    }
}
