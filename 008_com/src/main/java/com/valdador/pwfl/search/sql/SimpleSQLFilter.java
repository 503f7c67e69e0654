/*
 * Represents one column condition in a native SQL where clause and binds its values. buildWhere
 * writes the column, the operator text from SQLQueryBuilder and named placeholders built from the
 * column and a running index, and records those names in param and param2. The setFilterValue
 * overloads then bind values under the same names, either on a Hibernate SQLQuery or into a map.
 * So buildWhere must run before either setFilterValue, and each instance keeps the names from its
 * last build.
 */
package com.valdador.pwfl.search.sql;

import com.valdador.pwfl.search.FilterOperator;

import java.sql.Date;
import java.util.Collection;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.joda.time.LocalDate;

public class SimpleSQLFilter implements SQLFilter {

    private String column;
    private Object value;
    /**
     * Defaults are an equality comparison and the String type when a constructor leaves them
     * unset.
     */
    private FilterOperator operator = FilterOperator.EQ;
    private Class<?> type = String.class;

    private String param;
    private String param2;

    public SimpleSQLFilter(String column, Object value, FilterOperator operator, Class<?> type) {
        super();
        this.column = column;
        this.value = value;
        this.operator = operator;
        this.type = type;
    }

    public SimpleSQLFilter(String column, Object value, Class<?> type) {
        super();
        this.column = column;
        this.value = value;
        this.type = type;
    }

    public SimpleSQLFilter(String column, Object value, FilterOperator operator) {
        super();
        this.column = column;
        this.value = value;
        this.operator = operator;
    }

    public SimpleSQLFilter(String column, Object value) {
        super();
        this.column = column;
        this.value = value;
    }

    public String getColumn() {
        return column;
    }

    public void setColumn(String column) {
        this.column = column;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public FilterOperator getOperator() {
        return operator;
    }

    public void setOperator(FilterOperator operator) {
        this.operator = operator;
    }

    public Class<?> getType() {
        return type;
    }

    public void setType(Class<?> type) {
        this.type = type;
    }

    /**
     * True for IN and NOTIN, whose value is bound as a list.
     */
    private boolean isList() {
        if (operator == FilterOperator.IN || operator == FilterOperator.NOTIN) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int buildWhere(StringBuilder query, Integer index) {

        // Case-insensitive operators lower both sides: the column here and the placeholder further
        // down.
        if (operator == FilterOperator.ILIKE || operator == FilterOperator.NOTILIKE) {
            query.append("LOWER(" + getColumn() + ")");
        } else {
            query.append(getColumn());
        }

        SQLQueryBuilder.buildOperator(query, this.getOperator());

        // Example: column "age" at index 3 writes " :age_3_start and  :age_4_end " and returns 5,
        // since each bound takes one index.
        if (operator == FilterOperator.BETWEEN) {
            query.append(" :");
            param = getColumn() + "_" + index;
            query.append(param);
            index++;
            query.append("_start and ");

            query.append(" :");
            param2 = getColumn() + "_" + index;
            query.append(param2);
            index++;
            query.append("_end ");
        } else if (operator == FilterOperator.ISNULL || operator == FilterOperator.NOTNULL) {

        } else if (isList()) {
            // Writes the list placeholder inside parentheses, e.g. " (:id_0) " for column id,
            // which setParameterList later fills with the values.
            query.append(" (:");
            param = getColumn() + "_" + index;
            query.append(param);
            index++;
            query.append(") ");
        } else if (operator == FilterOperator.ILIKE || operator == FilterOperator.NOTILIKE) {
            query.append("LOWER(:");
            param = getColumn() + "_" + index;
            query.append(param);
            index++;
            query.append(") ");
        } else {
            query.append(" :");
            param = getColumn() + "_" + index;
            query.append(param);
            index++;
            query.append(" ");
        }
        // The returned index is the next unused one; passing it to the following filter keeps
        // placeholder names unique even when a column repeats.
        return index;
    }

    @Override
    public void setFilterValue(SQLQuery sql) {
        // BETWEEN needs an Object[] holding at least two values; a List is rejected with
        // IllegalArgumentException, and extra elements are ignored.
        if (operator == FilterOperator.BETWEEN) {
            if(! (getValue() instanceof Object[]))
                throw new IllegalArgumentException("Nieprawidłowy typ wartości dla filtru o operatorze BETWEEN. Należy podać dwuelementową tablicę obiektów");

            Object[] vals = (Object[]) getValue();
            if(vals.length < 2)
                throw new IllegalArgumentException("Podano za mało elementów tablicy z wartościami: " + vals.length);


            // These suffixes match the ones buildWhere appended, giving names such as age_3_start
            // and age_4_end.
            sql.setParameter(param + "_start", vals[0]);
            sql.setParameter(param2 + "_end", vals[1]);
        } else if (isList()) {
            if (getValue() instanceof Object[]) {
                sql.setParameterList(param, (Object[]) getValue());
            } else if (getValue() instanceof Collection) {
                sql.setParameterList(param, (Collection<?>) getValue());
            }
        } else if (operator == FilterOperator.ISNULL || operator == FilterOperator.NOTNULL) {
        } else {
            // A Joda LocalDate is converted to java.sql.Date; other values are bound as they are.
            if(getValue() instanceof LocalDate)
                sql.setParameter(param, convertToJpaFriendlyFormat((LocalDate) getValue()));
            else
                sql.setParameter(param, getValue());
        }
    }

    /**
     * Uses midnight at the start of that day in the JVM default time zone, taken as epoch
     * milliseconds.
     */
    private Date convertToJpaFriendlyFormat(LocalDate date) {
        return new Date(((LocalDate) getValue()).toDateTimeAtStartOfDay().getMillis());
    }




    @Override
    public void setFilterValue(Map<String, Object> params) {
        if (operator == FilterOperator.BETWEEN) {
            if(! (getValue() instanceof Object[]))
                throw new IllegalArgumentException("Nieprawidłowy typ wartości dla filtru o operatorze BETWEEN. Należy podać dwuelementową tablicę obiektów");

            Object[] vals = (Object[]) getValue();
            if(vals.length < 2)
                throw new IllegalArgumentException("Podano za mało elementów tablicy z wartościami: " + vals.length);

            // Bounds go under the _start and _end names, and the whole array is also stored under
            // the plain param name below, as for every other operator.
            params.put(param + "_start", vals[0]);
            params.put(param2 + "_end", vals[1]);
        }

        params.put(param, getValue());
    }




}
