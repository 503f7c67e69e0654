package com.valdador.pwfl.audit.form;

/**
 * An audit entry that times one action: started, stopped, then logged.
 */
public interface AuditHandler {

    void start();

    void stop();

    void log();
}
