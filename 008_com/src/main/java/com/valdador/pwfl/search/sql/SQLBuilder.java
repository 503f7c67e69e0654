/*
 * Assembles a native SQL query from a base query text, a list of SQLFilter conditions and a list
 * of Sorter entries, and holds the scalar types and named parameters that go with it. buildQuery
 * appends the where clause and then the order clause, while getCountQuery wraps the filtered
 * query, without ordering, in a count. Writing the conditions and the ordering is delegated to
 * SQLQueryBuilder, and parameter values come from the filters themselves through setParameters.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.Sorter;
import com.valdador.pwfl.util.Maps;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.type.Type;

public class SQLBuilder {

    private String query;
    /**
     * Holds the text last produced by buildQuery(); the overload that takes a base query does not
     * update it.
     */
    private String buildedQuery;
    private boolean useScalars = true;
    private String countQuery;
    private Map<String, Type> scalars = new HashMap<String, Type>();
    private List<SQLFilter> filters = new ArrayList<>();
    private Map<String, Object> parameters = new HashMap<>();
    private Map<String, Collection<Object>> parametersList = new HashMap<>();
    private List<Sorter> sorters = new ArrayList<Sorter>();

    public SQLBuilder() {
    }

    public SQLBuilder(String query) {
        super();
        this.query = query;
    }


    /**
     * Stores the given map and list as they are, so later addScalar and addFilter calls modify the
     * caller's collections.
     */
    public SQLBuilder(String query, Map<String, Type> scalars, List<SQLFilter> filters) {
        super();
        this.query = query;
        this.scalars = scalars;
        this.filters = filters;
    }

    /**
     * Converts the project's wrapped type objects into Hibernate types before delegating to the
     * main constructor.
     */
    public static SQLBuilder newByWrappers(String query, Map<String, com.valdador.pwfl.support.hibernate.type.Type> wrappedScalars, List<SQLFilter> filters) {
        Map<String, Type> scalars = unwrapScalars(wrappedScalars);
        return new SQLBuilder(query, scalars, filters);
    }

    public String getQuery() {
        return query;
    }


    public void setQuery(String query) {
        this.query = query;
    }


    public boolean isUseScalars() {
        return useScalars;
    }


    public void setUseScalars(boolean useScalars) {
        this.useScalars = useScalars;
    }


    public Map<String, Type> getScalars() {
        return scalars;
    }


    public void setScalars(Map<String, Type> scalars) {
        this.scalars = scalars;
    }

    public void setScalarsByWrappers(Map<String, com.valdador.pwfl.support.hibernate.type.Type> scalars) {
        this.scalars = unwrapScalars(scalars);
    }

    public List<SQLFilter> getFilters() {
        return filters;
    }

    public void setFilters(List<SQLFilter> filters) {
        this.filters = filters;
    }

    /**
     * Appends rather than replaces: each map entry becomes an equality filter on the column named
     * by its key, with the String type that SimpleSQLFilter uses by default.
     */
    public void setFilters(Map<String, Object> params) {
        for (String alias : params.keySet()) {
            SimpleSQLFilter filter = new SimpleSQLFilter(alias, params.get(alias));
            this.filters.add(filter);
        }
    }

    public void addScalar(String alias, Type type){
        scalars.put(alias, type);
    }

    public void addScalar(String alias, com.valdador.pwfl.support.hibernate.type.Type type){
        scalars.put(alias, type.unwrap());
    }

    public List<Sorter> getSorters() {
        return sorters;
    }

    public void setSorters(List<Sorter> sorters) {
        this.sorters = sorters;
    }

    public Map<String, Object> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, Object> parameters) {
        this.parameters = parameters;
    }
    
    public void setParameter(String alias, Object value) {
        parameters.put(alias, value);
    }

    public Map<String, Collection<Object>> getParametersList() {
        return parametersList;
    }

    public void setParametersList(Map<String, Collection<Object>> parametersList) {
        this.parametersList = parametersList;
    }
    
    public void setParameterList(String alias, Collection<Object> value) {
        parametersList.put(alias, value);
    }

    public void addFilter(SQLFilter filter) {
        this.filters.add(filter);
    }

    /**
     * Each filter writes its values into this builder's parameter map. For SimpleSQLFilter the
     * parameter names are assigned during buildWhere, so this must run after the query has been
     * built.
     */
    public void setParameters(List<SQLFilter> filters) {
        for(SQLFilter sqlFilter : filters) {
            sqlFilter.setFilterValue(this.parameters);
        }
    }

    public void addSorter(Sorter sorter) {
        sorters.add(sorter);
    }

    public String buildQuery() {
        // Filters come before sorters so that the where clause precedes order by, e.g. "select *
        // from t" with one filter and one sorter becomes "select * from t where ... order by ...".
        StringBuilder query = new StringBuilder(this.getQuery());
        this.buildFilters(query, this.getFilters());
        this.buildOrder(query, this.getSorters());
        buildedQuery = query.toString();
        return buildedQuery;
    }
    
    /**
     * Same as buildQuery but without the order clause and without touching buildedQuery; it feeds
     * the count query.
     */
    private String getBuildedQueryWithoutOrder() {
        StringBuilder query = new StringBuilder(this.getQuery());
        this.buildFilters(query, this.getFilters());
        return query.toString();
    }

    public String buildQuery(String baseQuery) {
        StringBuilder query = new StringBuilder(baseQuery);
        this.buildFilters(query, this.getFilters());
        this.buildOrder(query, this.getSorters());
        return query.toString();
    }

    private void buildOrder(StringBuilder query, List<Sorter> sorters) {
        if( sorters != null && !sorters.isEmpty()) {
            query.append(" order by ");
            SQLQueryBuilder.buildOrder(query, sorters);
        }
    }

    private void buildFilters(StringBuilder query, List<SQLFilter> filters) {
        // The keyword is added only when there is at least one filter, yet
        // SQLQueryBuilder.buildWhere is still called with an empty or null list.
        if( filters != null && !filters.isEmpty() ) {
            query.append(" where ");
        }
        SQLQueryBuilder.buildWhere(query, filters);
    }
    
    public String getCountQuery() {
        // Computed once and cached, so later filter changes are not reflected until
        // setCountQuery(null) clears it. The filtered query becomes a derived table named data,
        // e.g. "select count(*) as cnt from (select * from t where ...) data ".
        if (countQuery == null) {
            countQuery = "select count(*) as cnt from (" + getBuildedQueryWithoutOrder() + ") data ";
        }
        return countQuery;
    }

    public void setCountQuery(String countQuery) {
        this.countQuery = countQuery;
    }


    /**
     * Calls unwrap on each wrapped type and collects the entries with Maps.toNullableMap, keeping
     * the aliases as keys.
     */
    private static Map<String, Type> unwrapScalars(Map<String, com.valdador.pwfl.support.hibernate.type.Type> wrappedScalars) {
        return wrappedScalars.entrySet().stream()
                .map(Maps.entryV(com.valdador.pwfl.support.hibernate.type.Type::unwrap))
                .collect(Maps.toNullableMap());
    }

}
