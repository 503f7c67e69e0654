package com.valdador.pwfl.report.search;

import java.util.List;

import lombok.Builder;
import lombok.Getter;

/**
 * A row of a report's result, its values in the order of the columns.
 */
@Getter
@Builder
public class ReportResultRow {

    private final List<ReportResultValue> values;
}
