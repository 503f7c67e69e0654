package com.valdador.pwfl.audit;

import org.springframework.stereotype.Component;

/**
 * Logs an audit the audit builders made: copied into an {@link Audit} (026_audit) and written to
 * its audit loggers.
 */
@Component
public class AuditExecutorImpl implements AuditExecutor {

    @Override
    public void log(AuditWrapper item) {
        Audit.create(item).log();
    }
}
