/*
 * A filter writes its fragment into a where clause and binds its values to a query or a map.
 */
package com.valdador.pwfl.search.sql;

import java.util.Map;

import org.hibernate.SQLQuery;

public interface SQLFilter {
	
	void setFilterValue(SQLQuery sql);
	
	void setFilterValue(Map<String, Object> params);
	
	int buildWhere(StringBuilder sb, Integer i);
	
}
