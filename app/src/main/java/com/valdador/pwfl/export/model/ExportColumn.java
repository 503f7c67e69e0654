package com.valdador.pwfl.export.model;

import java.util.List;

/**
 * A column of an export: its header and its cells, one for each row.
 */
public class ExportColumn {

    private final String name;
    private final List<String> values;

    public ExportColumn(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }
}
