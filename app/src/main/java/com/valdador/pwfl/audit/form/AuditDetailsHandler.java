package com.valdador.pwfl.audit.form;

import com.valdador.pwfl.audit.AuditParam;

import java.util.List;

/**
 * Splits the stored parameter text of an audit into its parameters, formatted for display.
 */
public interface AuditDetailsHandler {

	List<AuditParam> decompose(String auditParams);
}
