/*
 * Holds audit search criteria, with Lombok-generated getters and setters, and can be built field
 * by field from a FilterConfigCore. The defaults are empty strings, an empty list, zero for each
 * time and duration bound, null for success and false for the type-list flag.
 */
package com.valdador.pwfl.audit.object;

import com.valdador.pwfl.audit.FilterConfigCore;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
public class FilterConfig {
	
	/**
	 * These initial values hold only for instances built with new and setters;
	 * fromFilterConfigCore overwrites every field with whatever the core returns.
	 */
	private String userId = "";
	private String ipAddress = "";
	private String threadId = "";
	private List<String> auditTypes = new ArrayList<>();
	private long auditStartedFrom = 0;
	private long auditStartedTo = 0;
	private long auditStoppedFrom = 0;
	private long auditStoppedTo = 0;
	private long auditDurationFrom = 0;
	private long auditDurationTo = 0;
	/**
	 * A wrapper Boolean rather than boolean gives three states: true, false, or null when no value
	 * is set.
	 */
	private Boolean auditSuccess = null;
	private String auditDetails = "";
	/**
	 * As a primitive with no initializer this starts as false.
	 */
	private boolean auditTypesBlackList;
	
	public static FilterConfig fromFilterConfigCore(FilterConfigCore filterConfigCore) {
		FilterConfig filterConfig = new FilterConfig();
		filterConfig.userId = filterConfigCore.getUserId();
		filterConfig.ipAddress = filterConfigCore.getIpAddress();
		filterConfig.threadId = filterConfigCore.getThreadId();
		filterConfig.auditTypes = filterConfigCore.getAuditTypes();
		filterConfig.auditStartedFrom = filterConfigCore.getAuditStartedFrom();
		filterConfig.auditStartedTo = filterConfigCore.getAuditStartedTo();
		filterConfig.auditStoppedFrom = filterConfigCore.getAuditStoppedFrom();
		filterConfig.auditStoppedTo = filterConfigCore.getAuditStoppedTo();
		filterConfig.auditDurationFrom = filterConfigCore.getAuditDurationFrom();
		filterConfig.auditDurationTo = filterConfigCore.getAuditDurationTo();
		filterConfig.auditSuccess = filterConfigCore.getAuditSuccess();
		filterConfig.auditDetails = filterConfigCore.getAuditDetails();
		filterConfig.auditTypesBlackList = filterConfigCore.isAuditTypesBlackList();
		return filterConfig;
	}
	
}
