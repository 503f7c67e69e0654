/*
 * Accumulates rows of string values keyed by mapping id, capped by the pagination limit, plus a
 * total count. Rows are added one at a time through row(), or in bulk through setData and
 * setStringData. The bulk setters clear the existing rows and send each entry through row(), so
 * the cap still applies.
 */
package com.valdador.pwfl.workflow.form.datachooser;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.valdador.pwfl.search.Pagination;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class DataChooserResult {

    private final Pagination pagination;
    private int total;
    private List<Map<String, String>> data = Lists.newArrayList();

    public DataChooserResult(Pagination pagination) {
        this.pagination = pagination;
    }

    public Row row() {
        // The cap is checked before adding: with a limit of 10, the eleventh call throws
        // IllegalArgumentException. The row's map is stored at once, so values set later on the
        // returned Row still appear in data.
        if (data.size() >= pagination.getLimit()) {
            throw new IllegalArgumentException(
                    "Data Chooser cannot have more records than defined limit of " + pagination.getLimit());
        }
        final Row row = new Row();
        data.add(row.data());
        return row;
    }

    public void setData(List<Map<String, Object>> data) {
        // Each value becomes its toString() text, and null becomes an empty string, before the
        // rows are stored.
        List<Map<String, String>> stringData = data.stream()
                .map(map -> map.entrySet().stream()
                        .collect(Collectors.toMap(Map.Entry::getKey,
                                e -> e.getValue() == null ? "" : e.getValue().toString())))
                .collect(Collectors.toList());
        setStringData(stringData);
    }

    public void setStringData(List<Map<String, String>> data) {
        // Clearing first makes the bulk setters replace rows rather than append. A list longer
        // than the limit throws partway through and keeps the rows added so far.
        this.data.clear();
        data.forEach(row -> {
            Row resultRow = row();
            row.forEach((key, value) -> resultRow.value(key, value == null ? "" : value));
        });
    }

    public void setTotal(int total) {
        this.total = total;
    }

    public void setTotal(long total) {
        // A long outside the int range keeps only its low 32 bits.
        this.total = Long.valueOf(total).intValue();
    }

    public int getTotal() {
        return total;
    }

    public List<Map<String, String>> getData() {
        return data;
    }

    public class Row {
        private Map<String, String> row = Maps.newHashMap();

        public Row value(String mappingId, String value) {
            row.put(mappingId, value);
            return this;
        }

        Map<String, String> data() {
            return row;
        }
    }
}
