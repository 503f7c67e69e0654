package com.valdador.pwfl.report.search;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * A value of a report's row as it is shown.
 */
@Getter
@AllArgsConstructor
public class ReportResultValue {

    private final String value;
}
