/*
 * Describes one acceptance level: its context keys, context map and amount limit.
 */
package com.valdador.pwfl.client.accept;

import java.math.BigDecimal;
import java.util.Map;

public interface AcceptLevelService {

	public String getUserName();
	public String getFullName();
	public Map<String,Object> getContext();
	public BigDecimal getLimit();
}
