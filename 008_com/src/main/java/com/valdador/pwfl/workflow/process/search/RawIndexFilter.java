/*
 * Index filter whose stored text is pasted verbatim into the WHERE clause and which binds no
 * parameters to either SQLQuery or map.
 */
package com.valdador.pwfl.workflow.process.search;

import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Getter;

import org.hibernate.SQLQuery;

@AllArgsConstructor
public class RawIndexFilter implements IndexFilter {
    @Getter
    private String value;

    public void setValue(String value) {
        this.value = value;
    }

    @Override
    public void setFilterValue(SQLQuery sql) {
    }

    @Override
    public void setFilterValue(Map<String, Object> params) {
    }

    @Override
    public int buildWhere(StringBuilder query, Integer index) {
        query.append(getValue());
        // No placeholder is added, so the caller's parameter index comes back unchanged.
        return index;
    }
}
