/*
 * Defines the second acceptance level: the login and full-name keys written into the context, the
 * context map itself, and the limit2 value, looked up through the getter on every getLimit call.
 */
package com.valdador.pwfl.client.accept;

import java.math.BigDecimal;
import java.util.Map;

public class AcceptSecondLevelService implements AcceptLevelService {
	private final static String ACCEPT_USER_NAME_ID = "akceptacja_login_p2";
	private final static String ACCEPT_FULL_NAME_ID = "akceptacja_p2";
	private Map<String, Object> context;
	private AcceptLimitGetter limitGetter;

	public AcceptSecondLevelService(Map<String, Object> context,
			AcceptLimitGetter limitGetter) {
		this.context = context;
		this.limitGetter = limitGetter;
	}

	public BigDecimal getLimit() {

		AcceptLimit acceptLimit = this.limitGetter.getAcceptLimit();
		Double limit = acceptLimit.getLimit2();
		// Null or 0 means unlimited and is replaced by Double.MAX_VALUE before rounding. For
		// example, 10000.0 returns 10000.00.
		if(limit==null || limit.compareTo(0D)==0){
			limit = Double.MAX_VALUE;
		}

		return new BigDecimal(limit).setScale(2, BigDecimal.ROUND_HALF_DOWN);
	}

	public String getUserName() {
		return this.ACCEPT_USER_NAME_ID;
	}

	public String getFullName() {
		return this.ACCEPT_FULL_NAME_ID;
	}

	public Map<String, Object> getContext() {
		return this.context;
	}

}
