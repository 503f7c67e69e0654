/*
 * Holds one audited action. start and stop stamp wall-clock milliseconds and derive the duration,
 * and log writes the record through three log4j loggers, passing each field as an MDC value for
 * the appenders. The same class is the entity the audit DAO queries. create rebuilds an instance
 * from an AuditWrapper, and toAuditDtoCore copies every field out. Both log and create look the
 * user up in UserInfoCache and replace the IP address with UNKNOWN only for anonymous users, so a
 * user that is not found keeps its address.
 */
package com.valdador.pwfl.audit;

import com.google.common.util.concurrent.UncheckedExecutionException;
import com.valdador.pwfl.administration.user.UserInfo;
import com.valdador.pwfl.administration.user.UserInfoCache;
import com.valdador.pwfl.audit.builder.ManualAuditBuilder;
import com.valdador.pwfl.audit.form.AuditHandler;
import com.valdador.pwfl.audit.util.AuditCategories;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.util.SpringContext;

import lombok.Getter;
import lombok.Setter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.MDC;
import org.jetbrains.annotations.Nullable;

@Getter
@Setter
@Slf4j
public class Audit implements AuditHandler {

    private long id;
    private String userId, ipAddress, threadId, auditType;
    private long auditStarted, auditStopped, auditDuration;
    private boolean auditSuccess;
    private String auditParams;
    private String auditCategory;

    /**
     * Starts with empty strings and zero times; auditParams and auditCategory are not set here and
     * stay null.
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
     * Sets only the user, the type and the category derived from the type, so ipAddress, threadId
     * and auditParams stay null until they are set.
     */
    public Audit(String userId, AuditTypes auditType) {
        this.userId = userId;
        this.auditType = auditType.toString();
        this.auditCategory = AuditCategories.getCategoryNameForAudit(auditType);
    }

    /**
     * Resets the category together with the type, so the category logger picked in log always
     * matches the type.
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
        // Duration is the gap between the two stamps: started at 1000 and stopped at 1250 gives
        // 250 ms. If start was never called after the no-argument constructor, started is 0 and
        // the duration equals the stop time.
        this.auditDuration = this.auditStopped - this.auditStarted;
    }

    @Override
    public void log() {
        // Each call draws a fresh sequence value, so logging the same instance twice gives two
        // different ids; the value is used only for the MDC.
        long auditId = this.getAuditId();

        UserInfo userInfo = getUserInfo(this.userId);
        // A user that is UNKNOWN or was not found gives null here and is treated as not anonymous,
        // so its real IP is logged.
        boolean isAnonymousUser = userInfo != null && userInfo.isAnonymous();

        MDC.put("userip", isAnonymousUser ? ManualAuditBuilder.UNKNOWN : escapeSql(this.ipAddress));
        MDC.put("auditId", auditId);
        MDC.put("userId", escapeSql(this.userId));
        MDC.put("auditType", escapeSql(this.auditType));
        MDC.put("auditStarted", this.auditStarted);
        MDC.put("auditStopped", this.auditStopped);
        MDC.put("auditDuration", this.auditDuration);
        MDC.put("auditSuccess", escapeSql(NativeSqlUtils.getBooleanValue(this.auditSuccess)));
        MDC.put("auditParams", escapeSql(this.auditParams));

        // The same message goes to the catch-all logger, the category logger and the per-type
        // logger. Each is named "AUDIT." plus that name, so appenders can be set at any of the
        // three levels.
        org.apache.log4j.Logger allAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(AuditTypes.AUDIT_ALL.toString()));
        org.apache.log4j.Logger categoryAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(this.auditCategory));
        org.apache.log4j.Logger actionAuditLog = org.apache.log4j.Logger.getLogger("AUDIT.".concat(this.auditType));

        // For a type T that took 250 ms and succeeded, the message reads "T, Czas trwania: 250 ms,
        // Sukces: true".
        String logMsg = this.auditType.concat(", Czas trwania: ").concat(String.valueOf(this.auditDuration)).concat(" ms");
        logMsg = logMsg.concat(", Sukces: ").concat(String.valueOf(this.auditSuccess));

        allAuditLog.info(logMsg);
        categoryAuditLog.info(logMsg);
        actionAuditLog.info(logMsg);

        // Clears these keys so that later log events on this thread do not carry this audit's
        // values.
        MDC.remove("auditId");
        MDC.remove("userId");
        MDC.remove("auditType");
        MDC.remove("auditStarted");
        MDC.remove("auditStopped");
        MDC.remove("auditDuration");
        MDC.remove("auditSuccess");
        MDC.remove("auditParams");
    }

    // Doubles single quotes in values that end up in SQL written by the audit appenders
    private String escapeSql(String value) {
        // Null or blank values come back unchanged; otherwise "a'b" becomes "a''b".
        if (StringUtils.isNotBlank(value)) {
            value = value.replace("'", "''");
            return value;
        } else {
            return value;
        }
    }

    @Nullable
    private static UserInfo getUserInfo(String userId) {
        UserInfo userInfo = null;
        if (!userId.equals(ManualAuditBuilder.UNKNOWN)) {
            try {
                userInfo = SpringContext.getBean(UserInfoCache.class).get().get(userId);
            } catch (UncheckedExecutionException e) {
                log.warn("{} username not found while creating audit.", userId);
            }
        }

        return userInfo;
    }

    private long getAuditId() {
        return SequenceUtils.nextValue("pm_audits_id_seq");
    }

    /**
     * Copies every wrapper field except id onto a new instance, and masks the IP with UNKNOWN for
     * anonymous users just as log does.
     */
    public static Audit create(AuditWrapper wrapper) {
        Audit audit = new Audit();

        audit.setUserId(wrapper.getUserId());

        UserInfo userInfo = getUserInfo(wrapper.getUserId());
        boolean isAnonymousUser = userInfo != null && userInfo.isAnonymous();

        audit.setIpAddress(isAnonymousUser ? ManualAuditBuilder.UNKNOWN : wrapper.getIpAddress());
        audit.setThreadId(wrapper.getThreadId());
        audit.setAuditType(wrapper.getAuditType());
        audit.setAuditStarted(wrapper.getAuditStarted());
        audit.setAuditStopped(wrapper.getAuditStopped());
        audit.setAuditDuration(wrapper.getAuditDuration());
        audit.setAuditSuccess(wrapper.isAuditSuccess());
        audit.setAuditParams(wrapper.getAuditParams());
        // The category is taken from the wrapper as given, not derived from the type as the
        // constructors and changeAuditType do.
        audit.setAuditCategory(wrapper.getAuditCategory());

        return audit;
    }

    public AuditDtoCore toAuditDtoCore() {
        return AuditDtoCore.builder()
                .id(id)
                .userId(userId)
                .ipAddress(ipAddress)
                .threadId(threadId)
                .auditType(auditType)
                .auditStarted(auditStarted)
                .auditStopped(auditStopped)
                .auditDuration(auditDuration)
                .auditSuccess(auditSuccess)
                .auditParams(auditParams)
                .auditCategory(auditCategory)
                .build();
    }
}
