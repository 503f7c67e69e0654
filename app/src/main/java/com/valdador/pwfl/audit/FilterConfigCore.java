package com.valdador.pwfl.audit;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;
import lombok.Value;

/**
 * Audit search criteria as the services take them; FilterConfig.fromFilterConfigCore turns them into
 * the DAO's filter. Unset bounds are 0, unset texts empty.
 */
@Value
@Builder
public class FilterConfigCore {

	@Builder.Default
	String userId = "";
	@Builder.Default
	String ipAddress = "";
	@Builder.Default
	String threadId = "";
	@Builder.Default
	List<String> auditTypes = new ArrayList<>();
	long auditStartedFrom;
	long auditStartedTo;
	long auditStoppedFrom;
	long auditStoppedTo;
	long auditDurationFrom;
	long auditDurationTo;
	Boolean auditSuccess;
	@Builder.Default
	String auditDetails = "";
	boolean auditTypesBlackList;
}
