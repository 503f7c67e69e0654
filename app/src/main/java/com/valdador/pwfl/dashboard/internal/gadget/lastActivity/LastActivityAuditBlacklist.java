package com.valdador.pwfl.dashboard.internal.gadget.lastActivity;

import com.valdador.pwfl.audit.util.AuditTypes;

import java.util.List;

/**
 * The audits a user's last activity leaves out: those of the system itself, not the user's work.
 */
public final class LastActivityAuditBlacklist {

    public static final List<String> BLACKLISTED_AUDITS = List.of(
            AuditTypes.AUDIT_SYSTEM_STARTED.name(),
            AuditTypes.AUDIT_SYSTEM_STOPPED.name(),
            AuditTypes.AUDIT_AUTOMATIC_LOGOUT.name(),
            "dashboard.audit.dashboardloaded",
            "gadget.audit.gadgetloading");

    private LastActivityAuditBlacklist() {
    }
}
