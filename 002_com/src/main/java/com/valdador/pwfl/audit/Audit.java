/*
 * Records one timed operation and writes it through log4j. start() and stop() fill the timestamps
 * and the duration. log() puts the record's fields and the current tenant's identifier into the
 * log4j MDC, sends one info message to three loggers (all audits, the category and the type), then
 * clears the MDC. Call start() before stop() and both before log(), or the duration is built from
 * zeros. log() also needs auditCategory, which only the two-argument constructor and
 * changeAuditType set.
 */
package com.valdador.pwfl.audit;

import com.valdador.pwfl.audit.form.AuditHandler;
import com.valdador.pwfl.audit.util.AuditCategories;
import com.valdador.pwfl.audit.util.AuditConstants;
import com.valdador.pwfl.audit.util.AuditTypes;
import com.valdador.pwfl.database.NativeSqlUtils;
import com.valdador.pwfl.database.sequence.SequenceUtils;
import com.valdador.pwfl.tenancy.TenancyContext;
import com.valdador.pwfl.tenancy.Tenant;

import org.apache.log4j.Logger;
import org.apache.log4j.MDC;

public class Audit implements AuditHandler {
	
	private long id;
	private String userId;
	private String ipAddress;
	private String threadId;
	private String auditType;
	private long auditStarted;
	private long auditStopped;
	/**
	 * Milliseconds, computed by stop() as auditStopped minus auditStarted.
	 */
	private long auditDuration;
	private boolean auditSuccess;
	/**
	 * Entries of the form name=value, each followed by AuditConstants.auditParamSplitSign, which
	 * is the shape AuditParamRemover edits.
	 */
	private String auditParams;
	/**
	 * Derived from the type through AuditCategories and used as a logger name suffix in log().
	 */
	private String auditCategory;
	
	/**
	 * Leaves auditParams and auditCategory null; Hibernate, used by AuditParamRemover, needs a
	 * no-argument constructor to build loaded entities.
	 */
	public Audit() {
		this.userId = "";
		this.ipAddress = "";
		this.threadId = "";
		this.auditType = "";
		this.auditStarted = new Long(0);
		this.auditStopped = new Long(0);
		this.auditDuration = new Long(0);
		this.auditSuccess = false;
	}
	
	/**
	 * ipAddress and threadId stay null here, and the times stay 0 until start() and stop() run.
	 */
	public Audit(String username, AuditTypes auditType) {
		this.userId = username;
		this.auditType = auditType.toString();
		this.auditCategory = AuditCategories.getCategoryNameForAudit(auditType);
	}
	
	public long getId() {
		return id;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getIpAddress() {
		return ipAddress;
	}
	
	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}
	
	public String getThreadId() {
		return threadId;
	}
	
	public void setThreadId(String threadId) {
		this.threadId = threadId;
	}
	
	public String getAuditType() {
		return auditType;
	}
	
	public void setAuditType(String auditType) {
		this.auditType = auditType;
	}
	
	public long getAuditStarted() {
		return auditStarted;
	}
	
	public void setAuditStarted(long auditStarted) {
		this.auditStarted = auditStarted;
	}
	
	public long getAuditStopped() {
		return auditStopped;
	}
	
	public void setAuditStopped(long auditStopped) {
		this.auditStopped = auditStopped;
	}
	
	public long getAuditDuration() {
		return auditDuration;
	}
	
	public void setAuditDuration(long auditDuration) {
		this.auditDuration = auditDuration;
	}
	
	public boolean isAuditSuccess() {
		return auditSuccess;
	}
	
	public void setAuditSuccess(boolean auditSuccess) {
		this.auditSuccess = auditSuccess;
	}
	
	public String getAuditParams() {
		return auditParams;
	}
	
	public void setAuditParams(String auditParams) {
		this.auditParams = auditParams;
	}
	
	/**
	 * Keeps type and category in step, which setAuditType does not do.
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
		// Example: started 1000 and stopped 1250 give 250; without start() the duration equals the
		// current time.
		this.auditDuration = this.auditStopped - this.auditStarted;
	}
	
	@Override
	public void log() {
		
		Tenant tenant = TenancyContext.getRealTenant();
		// Without a tenant nothing is logged and no sequence value is drawn.
		if (tenant == null) {
			return;
		}
		// Each log() call draws a fresh sequence value, so logging one record twice yields two
		// ids. The MDC must be filled before the info calls, because appenders read these keys.
		MDC.put("auditId", getAuditId());
		MDC.put("userId", this.userId);
		MDC.put("auditType", this.auditType);
		MDC.put("auditStarted", this.auditStarted);
		MDC.put("auditStopped", this.auditStopped);
		MDC.put("auditDuration", this.auditDuration);
		// The SQL layout places %X{auditSuccess} unquoted, so it gets the database-specific
		// boolean literal.
		MDC.put("auditSuccess", NativeSqlUtils.getBooleanValue(this.auditSuccess));
		MDC.put("auditParams", this.auditParams);
		MDC.put("clientId", tenant.getIdentifier());
		
		Logger allAuditLog = Logger.getLogger(AuditConstants.auditLoggerPrefix.concat(AuditTypes.AUDIT_ALL.toString()));
		Logger categoryAuditLog = Logger.getLogger(AuditConstants.auditLoggerPrefix.concat(this.auditCategory));
		Logger actionAuditLog = Logger.getLogger(AuditConstants.auditLoggerPrefix.concat(this.auditType));
		
		// For type T, 250 ms and success, the message is "T, Czas trwania: 250 ms, Sukces: true".
		String logMsg = this.auditType.concat(", Czas trwania: ").concat(String.valueOf(this.auditDuration)).concat(" ms");
		logMsg = logMsg.concat(", Sukces: ").concat(String.valueOf(this.auditSuccess));
		allAuditLog.info(logMsg);
		categoryAuditLog.info(logMsg);
		actionAuditLog.info(logMsg);
		
		// The MDC is per thread; clear() removes every key on this thread, including keys set by
		// other code.
		MDC.clear();
	}

	private long getAuditId() {
		return SequenceUtils.nextValue(AuditConstants.auditSequenceName);
	}
	
}
