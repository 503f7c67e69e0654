/*
 * Defines the fifth acceptance level: two fixed context keys for the acceptor's login and full
 * name, the shared context map, and an amount limit read from the limit5 column through the
 * getter, which queries the database on each call.
 */
package com.valdador.pwfl.client.accept;

import java.math.BigDecimal;
import java.util.Map;

public class AcceptFifthLevelService implements AcceptLevelService{
	private final static String ACCEPT_USER_NAME_ID = "akceptacja_login_p5";
	private final static String ACCEPT_FULL_NAME_ID = "akceptacja_p5";
	private Map<String,Object> context;
	private AcceptLimitGetter limitGetter;
	
	public AcceptFifthLevelService(Map<String,Object> context,AcceptLimitGetter limitGetter){
		this.context = context;
		this.limitGetter = limitGetter;
	}
	
	public BigDecimal getLimit() {
		Double limit = this.limitGetter.getAcceptLimit().getLimit5();
		// A null or zero limit becomes Double.MAX_VALUE, so no amount below that reaches this
		// level. A stored 2500.0 returns 2500.00, and a negative value is kept as it is.
		if(limit==null || limit.compareTo(0D)==0){
			limit = Double.MAX_VALUE;
		}
		return new BigDecimal( limit ).setScale(2, BigDecimal.ROUND_HALF_DOWN );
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
