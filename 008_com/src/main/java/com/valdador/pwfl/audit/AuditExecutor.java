/*
 * Single-method contract that hands each AuditWrapper item to log.
 */
package com.valdador.pwfl.audit;

public interface AuditExecutor {

	public void log(AuditWrapper item);
}
