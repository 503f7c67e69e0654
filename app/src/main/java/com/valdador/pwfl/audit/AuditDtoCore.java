package com.valdador.pwfl.audit;

import lombok.Builder;
import lombok.Value;

/**
 * One logged audit entry as the program shows it.
 */
@Value
@Builder
public class AuditDtoCore {
    long id;
    String userId;
    String ipAddress;
    String threadId;
    String auditType;
    long auditStarted;
    long auditStopped;
    long auditDuration;
    boolean auditSuccess;
    String auditParams;
    String auditCategory;
}
