package com.talrarex.util.reports;

import com.talrarex.util.ReportResult;

import java.util.List;

/**
 * A page of a report's rows with the number of all its rows.
 */
public class ReportResults {

	private final List<ReportResult> result;
	private final int records;

	public ReportResults(List<ReportResult> result, int records) {
		this.result = result;
		this.records = records;
	}

	public List<ReportResult> result() {
		return result;
	}

	public int records() {
		return records;
	}
}
