package com.valdador.pwfl.report.search;

/**
 * Runs a report for the current user.
 */
public interface ReportExecutorService {

    /** All the rows of the report with its columns' names as shown, in the user's locale. */
    ReportResults executeReport(Long reportId);
}
