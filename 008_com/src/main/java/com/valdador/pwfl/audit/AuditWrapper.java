/*
 * Holds one audit record; Lombok generates its accessors and builder, and log() passes the record
 * to the AuditExecutor bean taken from the Spring context.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.util.SpringContext;

import lombok.Builder;
import lombok.Data;

@Data
@Builder
public class AuditWrapper {

    private String userId;
    private String ipAddress;
    private String threadId;
    private String auditType;
    /**
     * auditStarted and auditStopped hold epoch milliseconds, because ManualAuditBuilder fills them
     * from Date.getTime().
     */
    private long auditStarted;
    private long auditStopped;
    private long auditDuration;
    private boolean auditSuccess;
    private String auditParams;
    private String auditCategory;

    /**
     * Logs the audit using AuditExecutor.
     */
    public void log() {
        SpringContext.getBean(AuditExecutor.class).log(this);
    }
}
