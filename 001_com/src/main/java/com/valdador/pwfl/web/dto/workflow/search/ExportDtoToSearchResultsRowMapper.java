/*
 * Builds export rows from export DTOs and strips HTML from cell values before export. The two
 * sanitizing overloads share one rule set: "&nbsp;" is removed from every cell. Cells in
 * table-variable columns have each "<hr>" turned into ";" and are then reduced to text. Cells in
 * columns linked to the view's variable-distinguish tables are reduced to plain text, and all
 * other cells keep their markup. The list overload rewrites the rows at once, while the stream
 * overload only rewrites a row when a terminal operation pulls it through.
 */
package com.valdador.pwfl.web.dto.workflow.search;

import com.valdador.pwfl.distinction.VariableDistinguishService;
import com.valdador.pwfl.search.results.AdvanceProcessSearchResultValue;
import com.valdador.pwfl.search.results.AdvanceProcessSearchResultsRow;
import com.valdador.pwfl.search.results.HeaderToColumnMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ExportDtoToSearchResultsRowMapper {

    @Autowired
    private VariableDistinguishService variableDistinguishService;

    @Autowired
    private HeaderToColumnMapper headerToColumnMapper;

    /**
     * Carries over only the process id, activity id and cell values; no sanitizing happens here.
     */
    public AdvanceProcessSearchResultsRow map(SearchResultsRowExportDto searchResultsRowExportDto) {

        return AdvanceProcessSearchResultsRow
                .builder()
                .processId(searchResultsRowExportDto.getProcessId())
                .activityId(searchResultsRowExportDto.getActivityId())
                .values(searchResultsRowExportDto.getValues())
                .build();
    }

    /**
     * Changes each row in place through setValues and returns the same list object, so callers
     * holding the list see the new values.
     */
    public List<AdvanceProcessSearchResultsRow> getExportResultsWithSanitizedVariables(Long viewId, List<AdvanceProcessSearchResultsRow> rowsToSanitize, List<AdvanceSearchResultColumnDto> columns) {
        List<String> variableDistinguishForView = new ArrayList<>();

        // With a null viewId the distinguished list stays empty, so only table columns and
        // "&nbsp;" removal affect the output.
        if (viewId != null) {
            // Each variable id goes through headerToColumnMapper so that it has the same form as
            // cell.getColumnId(), which is what contains() compares against.
            variableDistinguishForView.addAll(variableDistinguishService.getVariableDistinguishTablesForView(viewId).stream().map(variable -> headerToColumnMapper.fromHeaderToColumn(variable.getVariableId())).collect(Collectors.toList()));
        }

        // Table columns are picked once, before the row loop, instead of being filtered again for
        // each cell.
        List<AdvanceSearchResultColumnDto> arrayColumns = columns.stream()
                .filter(AdvanceSearchResultColumnDto::isTableVariable)
                .collect(Collectors.toList());

        rowsToSanitize.forEach(row -> {
            List<AdvanceProcessSearchResultValue> values = row.getValues().stream().map(
                    cell -> {
                        // The entity is deleted, not turned into a space: "a&nbsp;b" becomes "ab".
                        // A null cell value throws here.
                        String cellValue = cell.getValue().replaceAll("&nbsp;","");

                        // The table check comes first, so a column that is both a table variable
                        // and distinguished gets the table treatment with ";" separators.
                        if(arrayColumns.stream().noneMatch(column -> column.getId().equals(cell.getColumnId()))) {
                            // Cells that are neither table nor distinguished keep their markup;
                            // only "&nbsp;" has been removed.
                            if(!variableDistinguishForView.contains(cell.getColumnId()))
                                return new AdvanceProcessSearchResultValue(cell.getColumnId(), cellValue, cell.getMetaValue());

                            String sanitizedValue = sanitizeValue(cellValue);

                            return new AdvanceProcessSearchResultValue(cell.getColumnId(), sanitizedValue, cell.getMetaValue());

                        } else {
                            String sanitizedValue = sanitizeTableVariableValue(cellValue);

                            return new AdvanceProcessSearchResultValue(cell.getColumnId(), sanitizedValue, cell.getMetaValue());
                        }
                    })
                    .collect(Collectors.toList());

            // Swaps the row's values for the newly built list; the cell objects are new instances,
            // not edited originals.
            row.setValues(values);
        });

        return rowsToSanitize;
    }

    /**
     * The view lookup and table-column filtering run right away at call time, but rows are changed
     * only when the returned stream is consumed; a stream that is never consumed leaves every row
     * untouched.
     */
    public Stream<AdvanceProcessSearchResultsRow> getExportResultsWithSanitizedVariables(Long viewId, Stream<AdvanceProcessSearchResultsRow> rowsToSanitize, List<AdvanceSearchResultColumnDto> columns) {
        List<String> variableDistinguishForView = new ArrayList<>();

        if (viewId != null) {
            variableDistinguishForView.addAll(variableDistinguishService.getVariableDistinguishTablesForView(viewId).stream().map(variable -> headerToColumnMapper.fromHeaderToColumn(variable.getVariableId())).collect(Collectors.toList()));
        }

        List<AdvanceSearchResultColumnDto> arrayColumns = columns.stream()
                .filter(AdvanceSearchResultColumnDto::isTableVariable)
                .collect(Collectors.toList());
        // peek keeps the stream lazy and passes along the same row objects after setValues has
        // replaced their values.
        return rowsToSanitize.peek(row -> {
            List<AdvanceProcessSearchResultValue> values = row.getValues().stream().map(
                    cell -> {
                        String cellValue = cell.getValue().replaceAll("&nbsp;","");

                        if(arrayColumns.stream().noneMatch(column -> column.getId().equals(cell.getColumnId()))) {
                            if(!variableDistinguishForView.contains(cell.getColumnId()))
                                return new AdvanceProcessSearchResultValue(cell.getColumnId(), cellValue, cell.getMetaValue());

                            String sanitizedValue = sanitizeValue(cellValue);

                            return new AdvanceProcessSearchResultValue(cell.getColumnId(), sanitizedValue, cell.getMetaValue());

                        } else {
                            String sanitizedValue = sanitizeTableVariableValue(cellValue);

                            return new AdvanceProcessSearchResultValue(cell.getColumnId(), sanitizedValue, cell.getMetaValue());
                        }
                    })
                    .collect(Collectors.toList());
            row.setValues(values);
        });
    }

    /**
     * Jsoup parses the fragment as a full document, and body().text() drops tags, decodes entities
     * and collapses whitespace, so "<b>a</b>  b" becomes "a b".
     */
    private static String sanitizeValue(String value) {
        Document document =  Jsoup.parse(value);
        return document.body().text();
    }

    /**
     * Only the exact lowercase "<hr>" is turned into a separator. "x <hr> y" becomes "x ; y",
     * Jsoup keeps that text, and the final replace gives "x;y".
     */
    private String sanitizeTableVariableValue(String value) {
        return sanitizeValue(value.replaceAll("<hr>", ";")).replaceAll(" ; ", ";");
    }
}
