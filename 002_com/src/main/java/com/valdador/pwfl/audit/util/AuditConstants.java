/*
 * Holds shared names for audit logging, persistence and display, plus the insert pattern used by
 * DynamicJdbcAppender. patternLayoutSql is chosen once, when the class is first loaded, from the
 * configured database type.
 */
package com.valdador.pwfl.audit.util;

import com.valdador.pwfl.tenancy.config.Configuration;

public class AuditConstants {

	/**
	 * Read by Audit.getAuditId; the value goes into the auditId MDC key.
	 */
	public final static String auditSequenceName = "pm_audits_id_seq";
	public final static String actionUrlRegex = "^/(.*)(.do)$";
	public final static String restUrlRegex = "api/(.+?)\\z";
	public final static String customServletUrlRegex = "/(.+?)(.customServlet)$";
	/**
	 * Prefixed to the all-audits, category and type logger names in Audit.log.
	 */
	public final static String auditLoggerPrefix = "AUDIT.";
	public final static String allLoggerName = "ALL";
	
	/**
	 * Filled from MDC keys through %X and from the thread name through %t; the mssql variant has
	 * no auditId column.
	 */
	public static String patternLayoutSql;
	static {
		// A later change to the configured type has no effect after class load.
		if ("mssql".equals(Configuration.getInstance().getDatabaseType())) {
			patternLayoutSql = "INSERT INTO pm_audits VALUES('%X{userId}','%X{userip}','%t','%X{auditType}','%X{auditStarted}','%X{auditStopped}','%X{auditDuration}',%X{auditSuccess},'%X{auditParams}')";
		} else {
			patternLayoutSql = "INSERT INTO pm_audits VALUES('%X{auditId}','%X{userId}','%X{userip}','%t','%X{auditType}','%X{auditStarted}','%X{auditStopped}','%X{auditDuration}',%X{auditSuccess},'%X{auditParams}')";
		}
	}
	
	/**
	 * Terminates each name=value entry in auditParams, as the AuditParamRemover regex expects.
	 */
	public final static String auditParamSplitSign = "@AUDIT_PARAM@";
	public final static String rootId = "root";
	public final static String groupIcon = "style/img/fam/group.png";
	public final static String userIcon = "style/img/fam/user.png";
	public final static String author = "Plus Workflow";
	public final static String allAuditsTitle = "Elementy_audytowe_systemu_Plus_Workflow";
	public final static String auditsAmountLabel = "Ilosc_audytow";
	public final static String noAuditLabel = "Brak_audytow";
	public final static String avgDurationsLabelLabel = "Sredni_czas_trwania_audytu";
	/**
	 * Same value as auditSequenceName.
	 */
	public final static String auditIdSqeuenceName = "pm_audits_id_seq";
	public final static String allAuditsId = "AUDIT_ALL";
	public final static String acceptedParamsXML = "accepted-params.xml";
	public final static String acceptedParamsXMLParamIdTag = "PARAM_ID";
	public final static String defaultUserAuditsSortBy = "auditStarted";
	public final static String defaultUserAuditsSortDir = "DESC";
	
}
