/*
 * Reads stored audits inside a read-only transaction, passing each request unchanged to AuditDao:
 * one audit by id, or a page of filtered audits with their total count.
 */
package com.valdador.pwfl.audit.service;

import com.valdador.pwfl.audit.Audit;
import com.valdador.pwfl.audit.dao.AuditDao;
import com.valdador.pwfl.audit.object.AuditFetchResult;
import com.valdador.pwfl.audit.object.FilterConfig;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Reads the stored audits for the audit screens.
 */
@Service
@Transactional(readOnly = true)
public class AuditService {

	@Autowired
	private AuditDao auditDao;

	public Audit getAudit(long auditId) {
		return auditDao.getAudit(auditId);
	}

	/**
	 * The limit is a boxed Integer and is passed on as given, null included.
	 */
	public AuditFetchResult getAudits(String orderBy, boolean asc, int offset, Integer limit, FilterConfig filterConfig) {
		return auditDao.getAudits(orderBy, asc, offset, limit, filterConfig);
	}
}
