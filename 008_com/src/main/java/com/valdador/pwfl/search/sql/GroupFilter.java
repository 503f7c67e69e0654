/*
 * Combines child filters into one parenthesised clause joined by a single and or or, and passes
 * value binding to each child in list order, into either an SQLQuery or a parameter map.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.LogicOperator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.hibernate.SQLQuery;

public class GroupFilter<T extends SQLFilter> implements SQLFilter {
	
	public GroupFilter() {
	}

	public GroupFilter(List<T> filters) {
		super();
		this.filters = filters;
	}

	public GroupFilter(List<T> filters, LogicOperator logicOperator) {
		super();
		this.logicOperator = logicOperator;
		this.filters = filters;
	}

	public GroupFilter(LogicOperator logicOperator) {
		super();
		this.logicOperator = logicOperator;
	}

	private LogicOperator logicOperator=LogicOperator.AND;

	/**
	 * Null after the constructors that take no list, until addFilter or setFilters supplies one.
	 */
	private List<T> filters;

	public LogicOperator getLogicOperator() {
		return logicOperator;
	}

	public void setLogicOperator(LogicOperator logicOperator) {
		this.logicOperator = logicOperator;
	}

	public List<T> getFilters() {
		return filters;
	}

	public void setFilters(List<T> filters) {
		this.filters = filters;
	}

	@Override
	public void setFilterValue(SQLQuery sql) {
		for (SQLFilter filter : filters) {
			filter.setFilterValue(sql);
		}
	}

	@SuppressWarnings("unchecked")
	public void addFilter(T... filters) {
		if (this.filters == null) {
			this.filters = new ArrayList<T>();
		}
		for (T t : filters) {
			this.filters.add(t);
		}
	}

	@Override
	public int buildWhere(StringBuilder sb, Integer i) {
		sb.append(" ( ");
		String op = SQLQueryBuilder.buildOperator(getLogicOperator());
		for (T filter : filters) {
			i = filter.buildWhere(sb, i);
			sb.append(op);
		}
		if (!filters.isEmpty()) {
			sb.setLength(sb.length()-op.length());
		} else {
			// An empty group is what its operator gives for no operands: true for AND, false for OR.
			sb.append(getLogicOperator() == LogicOperator.OR ? "1 = 0" : "1 = 1");
		}
		sb.append(" ) ");
		return i;
	}

	@Override
	public void setFilterValue(Map<String, Object> params) {
		for (SQLFilter filter : filters) {
			filter.setFilterValue(params);
		}		
	}



}
