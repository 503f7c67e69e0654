/*
 * Carries one report column's settings: values come in only through the constructor or the
 * generated builder, and the class exposes getters but no setters.
 */
package com.valdador.pwfl.report;

import java.beans.ConstructorProperties;

import lombok.Builder;
import lombok.Getter;

@Getter
public class ReportVariableTableWrapper {

    private Long id;
    private String reportid;
    private String name;
    private String viewname;
    private String sortType;
    /**
     * Position and every flag from active through count are kept as raw Strings, and no parsing or
     * validation happens in this class.
     */
    private String position;
    private String active;
    private String grouped;
    private String sum;
    private String avg;
    private String min;
    private String max;
    private String count;

    /**
     * The property names must stay in the same order as the parameters, because java.beans and
     * Jackson map them to constructor arguments by position.
     */
    @Builder
    @ConstructorProperties({"id", "reportid", "name", "viewname", "sortType", "position", "active", "grouped", "sum", "avg", "min", "max", "count"})
    ReportVariableTableWrapper(final Long id, final String reportid, final String name, final String viewname, final String sortType, final String position, final String active, final String grouped, final String sum, final String avg, final String min, final String max, final String count) {
        this.id = id;
        this.reportid = reportid;
        this.name = name;
        this.viewname = viewname;
        this.sortType = sortType;
        this.position = position;
        this.active = active;
        this.grouped = grouped;
        this.sum = sum;
        this.avg = avg;
        this.min = min;
        this.max = max;
        this.count = count;
    }
}
