/*
 * Static helpers turn search filters, logic operators and sorters into SQL text and bind filter
 * values onto a Hibernate SQLQuery. A where clause is built by threading a counter from 0 through
 * each filter and joining the filters with and. Order text is made of property and direction pairs
 * joined by commas. Value binding is a separate pass over the same filters.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.FilterOperatorNotSupported;
import com.valdador.pwfl.search.LogicOperator;
import com.valdador.pwfl.search.Sorter;

import java.util.List;

import org.hibernate.SQLQuery;

public class SQLQueryBuilder {
	
	public static String buildOperator(FilterOperator operator){
		StringBuilder sb = new StringBuilder();
		buildOperator(sb, operator);
		return sb.toString();
	}

	/**
	 * LIKE and ILIKE both give plain like, and any operator with no branch here throws
	 * FilterOperatorNotSupported.
	 */
	public static void buildOperator(StringBuilder query, FilterOperator operator){
		if (operator.equals(FilterOperator.EQ)){
			query.append(" = " );
		}else if (operator.equals(FilterOperator.NOTEQ)){
			query.append(" != " );
		}else if (operator.equals(FilterOperator.LIKE) || operator.equals(FilterOperator.ILIKE)){
			query.append(" like ");
		}else if (operator.equals(FilterOperator.NOTILIKE)){
			query.append(" not like ");
		}else if (operator.equals(FilterOperator.IN)){
			query.append(" in ");
		}else if (operator.equals(FilterOperator.NOTIN)){
			query.append(" not in ");
		}else if (operator.equals(FilterOperator.ISNULL)){
			query.append(" is null " );
		}else if (operator.equals(FilterOperator.NOTNULL)){
			query.append(" is not null " );
		}else if (operator.equals(FilterOperator.LT)){
			query.append(" < " );
		}else if (operator.equals(FilterOperator.GT)){
			query.append(" > " );
		}else if (operator.equals(FilterOperator.GE)){
			query.append(" >= " );
		}else if (operator.equals(FilterOperator.LE)){
			query.append(" <= " );
		}else if (operator.equals(FilterOperator.BETWEEN)){
			query.append(" between " );
		}else{
			throw new FilterOperatorNotSupported("Podany operator nie jest wspierany: "+operator);
		}
	}
	
	public static void buildWhere(StringBuilder query, List<? extends SQLFilter> sqlFilters){
		// Each filter gets the counter the previous one returned, so numbering continues across
		// the whole clause, nested groups included.
		Integer i=0;
		String and = buildOperator(LogicOperator.AND);
		for (SQLFilter sqlFilter : sqlFilters) {
			i = sqlFilter.buildWhere(query, i);
			query.append(and);
		}
		// The trailing and is cut by its length, and an empty list leaves the builder unchanged.
		if (!sqlFilters.isEmpty()){
			query.setLength(query.length()-and.length());
		}
	}
	
	public static String buildWhere(List<SQLFilter> sqlFilters){
		StringBuilder query = new StringBuilder();
		buildWhere(query, sqlFilters);
		return query.toString();
	}
	
	
	
	/**
	 * Properties name and id with directions ASC and DESC give name ASC,id DESC. The last comma is
	 * removed, and no sorters add nothing.
	 */
	public static void buildOrder(StringBuilder query, List<Sorter> sorters){
		for (Sorter sorter : sorters) {
			query.append(sorter.getProperty());
			query.append(" ");
			query.append(sorter.getDirection());
			query.append(",");
			
		}
		if (!sorters.isEmpty()){
			query.setLength(query.length()-1);
		}
		
	}
	
	public static String buildOrder(List<Sorter> sorters){
		StringBuilder sb = new StringBuilder();
		buildOrder(sb, sorters);
		return sb.toString();
	}
	
	public static void setFilterValues(SQLQuery sql, List<? extends SQLFilter> indexFilters){
		for (SQLFilter sqlFilter : indexFilters) {
			sqlFilter.setFilterValue(sql);
		}
	}
	
	public static String buildOperator(LogicOperator logicOperator){
		// Any value other than AND, null included, gives or.
		if (LogicOperator.AND == logicOperator){
			return " and ";
		}else {
			return " or ";
		}
		
	}
	
	
	
	

}
