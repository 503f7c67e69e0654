package com.valdador.pwfl.audit.util;

import com.valdador.pwfl.audit.service.AuditService;
import com.valdador.pwfl.util.SpringContext;

/**
 * The audit service of the root context, for the classes Spring does not create.
 */
public class AuditServiceFactory {

	public static AuditService getAuditService() {
		return SpringContext.getBean(AuditService.class);
	}
}
