/*
 * Wraps a report row and a factory for the real report. The name, description and stored options
 * come straight from the row. Everything else is delegated to the report that lazyReport makes on
 * first use and that is then kept, so changes made by filterVariables persist for later names and
 * query calls.
 */
package com.talrarex.util.reports;

import com.talrarex.database.ReportsTable;

import java.util.List;

import org.apache.struts.action.DynaActionForm;

/**
 * A stored (or new, id -1) report: its name and description from its row, the rest from the report
 * its view and variables make, made when first asked for.
 */
public class _SaveableLazyReport implements Report {

	private final ReportsTable table;
	private final ReportFactory.LazyReport lazyReport;
	private final long reportId;
	private Report report;

	public _SaveableLazyReport(ReportsTable table, ReportFactory.LazyReport lazyReport, long reportId) {
		this.table = table;
		this.lazyReport = lazyReport;
		this.reportId = reportId;
	}

	private Report report() {
		if (report == null) {
			report = lazyReport.make();
		}
		return report;
	}

	@Override
	public ReportType getType() {
		return report().getType();
	}

	@Override
	public String name() {
		return table.getReportName();
	}

	@Override
	public String description() {
		return table.getReportDescr();
	}

	@Override
	public void fulfill(DynaActionForm form) {
		// The made report fills in the view and variables first; the row's values are set
		// afterwards.
		report().fulfill(form);
		// -1 marks an unsaved report, which is shown as an empty reportId.
		form.set("reportId", reportId == -1 ? "" : String.valueOf(reportId));
		form.set("reportName", table.getReportName());
		form.set("reportDescr", table.getReportDescr());
		form.set("reportDefinitionPath", table.getReportDefinitionPath());
		form.set("showFormOnResult", table.getShowFormOnResult());
		form.set("canFilterResult", table.getCanFilterResult());
	}

	@Override
	public void filterVariables(List<String> names) {
		report().filterVariables(names);
	}

	@Override
	public List<String> names() {
		return report().names();
	}

	@Override
	public String variableViewName(String name) {
		return report().variableViewName(name);
	}

	@Override
	public String query(int sortDirection, String sortProperty) {
		return report().query(sortDirection, sortProperty);
	}

	@Override
	public String countQuery() {
		return report().countQuery();
	}
}
