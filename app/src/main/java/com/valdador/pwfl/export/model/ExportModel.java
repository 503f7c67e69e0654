package com.valdador.pwfl.export.model;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * What an export writes: a title (the sheet's or document's) and the columns.
 */
@Getter
@Builder
public class ExportModel {

    private final String title;

    private final List<ExportColumn> columns;

    /** The number of rows: that of the longest column. */
    public int getRowCount() {
        return columns == null ? 0 : columns.stream().mapToInt(column -> column.getValues().size()).max().orElse(0);
    }

    public String getCell(ExportColumn column, int row) {
        return row < column.getValues().size() ? column.getValues().get(row) : "";
    }
}
