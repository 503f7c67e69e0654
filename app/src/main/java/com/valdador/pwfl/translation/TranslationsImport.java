package com.valdador.pwfl.translation;

import com.fasterxml.jackson.databind.JsonNode;
import com.valdador.pwfl.util.exception.ServiceException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Reads the rows of an exported translations file, as the exports write them: a spreadsheet whose
 * first row names the columns (the values' columns end with _&lt;locale&gt;), or a JSON array of
 * objects (the values under value_&lt;locale&gt;). Each row becomes its cells in column order; the
 * values of a row are keyed by locale.
 */
final class TranslationsImport {

    private static final String JSON_VALUE_PREFIX = "value_";

    private TranslationsImport() {
    }

    /** A row of the file: its leading cells, in order, and its values by locale. */
    record ImportRow(List<String> cells, Map<String, String> values) {

        String cell(int index) {
            return index < cells.size() ? cells.get(index) : null;
        }
    }

    /** The rows of a spreadsheet whose first {@code keyColumns} columns identify a translation. */
    static List<ImportRow> fromExcel(byte[] data, int keyColumns) {
        try (Workbook workbook = WorkbookFactory.create(new ByteArrayInputStream(data))) {
            Sheet sheet = workbook.getSheetAt(0);
            DataFormatter formatter = new DataFormatter();
            Iterator<Row> rows = sheet.iterator();
            if (!rows.hasNext()) {
                return List.of();
            }
            Row header = rows.next();
            List<ImportRow> result = new ArrayList<>();
            while (rows.hasNext()) {
                Row row = rows.next();
                List<String> cells = new ArrayList<>();
                Map<String, String> values = new LinkedHashMap<>();
                for (int c = 0; c < header.getLastCellNum(); c++) {
                    Cell cell = row.getCell(c);
                    String text = cell == null ? "" : formatter.formatCellValue(cell);
                    if (c < keyColumns) {
                        cells.add(text);
                    } else {
                        values.put(localeOf(formatter.formatCellValue(header.getCell(c))), text);
                    }
                }
                if (!cells.stream().allMatch(String::isEmpty)) {
                    result.add(new ImportRow(cells, values));
                }
            }
            return result;
        } catch (IOException | RuntimeException e) {
            throw new ServiceException("The file is not a translations spreadsheet", e);
        }
    }

    /** The rows of a JSON array; the identifying cells are the named fields, in order. */
    static List<ImportRow> fromJson(JsonNode data, String... keyFields) {
        if (data == null || !data.isArray()) {
            throw new IllegalArgumentException("The translations must be a JSON array");
        }
        List<ImportRow> result = new ArrayList<>();
        for (JsonNode node : data) {
            List<String> cells = new ArrayList<>();
            for (String field : keyFields) {
                cells.add(node.path(field).asText(null));
            }
            Map<String, String> values = new LinkedHashMap<>();
            node.fields().forEachRemaining(field -> {
                if (field.getKey().startsWith(JSON_VALUE_PREFIX)) {
                    values.put(field.getKey().substring(JSON_VALUE_PREFIX.length()), field.getValue().asText(""));
                }
            });
            result.add(new ImportRow(cells, values));
        }
        return result;
    }

    private static String localeOf(String header) {
        int separator = header.lastIndexOf('_');
        return separator < 0 ? header : header.substring(separator + 1);
    }
}
