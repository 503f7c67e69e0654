/*
 * Lists the audit fields a listing can sort by, each mapped to a column name returned by
 * getColumn.
 */
package com.valdador.pwfl.audit.util;

import lombok.AllArgsConstructor;
import lombok.Getter;

@AllArgsConstructor
public enum AuditSortProperty {
	
	AUDIT_STARTED("auditStarted"),
	AUDIT_STOPPED("auditStopped"),
	AUDIT_DURATION("auditDuration"),
	USER_ID("userId"),
	AUDIT_TYPE("auditType");
	
	@Getter
	private String column;

}
