/*
 * Holds the context, timing and outcome of one audited action and writes it out through log4j.
 * Callers set the fields directly or call start and stop around the work; log then draws a fresh
 * id from a database sequence and fills the log4j MDC with SQL-escaped copies of the fields. It
 * also writes raw debug lines through slf4j, then sends one summary message to three log4j loggers
 * (the all-audits one, the category one and the type one) and clears the MDC. The two-argument
 * constructor and changeAuditType set type and category together, while setAuditType changes only
 * the type.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.form.AuditHandler;
import com.valdador.pwfl.audit.util.AuditCategories;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.database.sequence.SequenceUtils;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.log4j.MDC;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Audit implements AuditHandler {
    private static final Logger log = LoggerFactory.getLogger(Audit.class);
    private long id;
    private String userId;
    private String ipAddress;
    private String threadId;
    private String auditType;
    private long auditStarted;
    private long auditStopped;
    private long auditDuration;
    private boolean auditSuccess;
    private String auditParams;
    private String auditCategory;

    /**
     * Category and params stay null here. The category must be set before log, because
     * String.concat throws NullPointerException on a null argument.
     */
    public Audit() {
        this.userId = "";
        this.ipAddress = "";
        this.threadId = "";
        this.auditType = "";
        this.auditStarted = 0L;
        this.auditStopped = 0L;
        this.auditDuration = 0L;
        this.auditSuccess = false;
    }

    /**
     * IP address and thread id stay null and the timings stay zero. The category is looked up from
     * the type.
     */
    public Audit(String userId, AuditTypes auditType) {
        this.userId = userId;
        this.auditType = auditType.toString();
        this.auditCategory = AuditCategories.getCategoryNameForAudit(auditType);
    }

    /**
     * Keeps category in step with the type, unlike setAuditType.
     */
    public void changeAuditType(AuditTypes auditType) {
        this.auditType = auditType.toString();
        this.auditCategory = AuditCategories.getCategoryNameForAudit(auditType);
    }

    @Override
    public void start() {
        this.auditStarted = System.currentTimeMillis();
    }

    @Override
    public void stop() {
        this.auditStopped = System.currentTimeMillis();
        // Started at 1000 and stopped at 1250 gives 250 ms. If start was never called,
        // auditStarted is 0, so the duration equals the full stop timestamp.
        this.auditDuration = this.auditStopped - this.auditStarted;
    }

    @Override
    public void log() {
        // Each call takes a new sequence value and does not store it in id, so logging twice
        // produces two different ids.
        long auditId = this.getAuditId();
        MDC.put("auditId", auditId);
        // The MDC copies go through escapeSql, which doubles single quotes, so O'Neil becomes
        // O''Neil. The debug lines below print the unescaped values.
        MDC.put("userId", StringEscapeUtils.escapeSql(this.userId));
        MDC.put("auditType", StringEscapeUtils.escapeSql(this.auditType));
        MDC.put("auditStarted", this.auditStarted);
        MDC.put("auditStopped", this.auditStopped);
        MDC.put("auditDuration", this.auditDuration);
        MDC.put("auditSuccess", StringEscapeUtils.escapeSql(NativeSqlUtils.getBooleanValue(this.auditSuccess)));
        // When params are null the key is not put at all, rather than put with an empty value.
        if (this.auditParams != null) {
            MDC.put("auditParams", StringEscapeUtils.escapeSql(this.auditParams));
        }
        log.debug("auditId: {}", auditId);
        log.debug("userId: {}", this.userId);
        log.debug("auditType: {}", auditType);
        log.debug("auditStarted: {}", this.auditStarted);
        log.debug("auditStopped: {}", this.auditStopped);
        log.debug("auditDuration: {}", this.auditDuration);
        log.debug("auditSuccess: {}", NativeSqlUtils.getBooleanValue(this.auditSuccess));
        log.debug("auditParams: {}", this.auditParams);
        // log4j logger names are dot-separated, so all three loggers are children of AUDIT. An
        // empty category yields the logger named "AUDIT." itself.
        org.apache.log4j.Logger allAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(AuditTypes.AUDIT_ALL.toString()));
        org.apache.log4j.Logger categoryAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(this.auditCategory));
        org.apache.log4j.Logger actionAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(this.auditType));
        // A type T that ran 250 ms and succeeded gives "T, Czas trwania: 250 ms, Sukces: true".
        String logMsg = this.auditType.concat(", Czas trwania: ").concat(String.valueOf(this.auditDuration)).concat(" ms");
        logMsg = logMsg.concat(", Sukces: ").concat(String.valueOf(this.auditSuccess));
        allAuditLog.info(logMsg);
        categoryAuditLog.info(logMsg);
        actionAuditLog.info(logMsg);
        // Clears every MDC key on this thread, including any that other code put there.
        MDC.clear();
    }

    private long getAuditId() {
        return SequenceUtils.nextValue("pm_audits_id_seq");
    }

    public long getId() {
        return this.id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIpAddress() {
        return this.ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getThreadId() {
        return this.threadId;
    }

    public void setThreadId(String threadId) {
        this.threadId = threadId;
    }

    public String getAuditType() {
        return this.auditType;
    }

    public void setAuditType(String auditType) {
        this.auditType = auditType;
    }

    public long getAuditStarted() {
        return this.auditStarted;
    }

    public void setAuditStarted(long auditStarted) {
        this.auditStarted = auditStarted;
    }

    public long getAuditStopped() {
        return this.auditStopped;
    }

    public void setAuditStopped(long auditStopped) {
        this.auditStopped = auditStopped;
    }

    public long getAuditDuration() {
        return this.auditDuration;
    }

    public void setAuditDuration(long auditDuration) {
        this.auditDuration = auditDuration;
    }

    public boolean isAuditSuccess() {
        return this.auditSuccess;
    }

    public void setAuditSuccess(boolean auditSuccess) {
        this.auditSuccess = auditSuccess;
    }

    public String getAuditParams() {
        return this.auditParams;
    }

    public void setAuditParams(String auditParams) {
        this.auditParams = auditParams;
    }

    public String getAuditCategory() {
        return this.auditCategory;
    }

    public void setAuditCategory(String auditCategory) {
        this.auditCategory = auditCategory;
    }
}
