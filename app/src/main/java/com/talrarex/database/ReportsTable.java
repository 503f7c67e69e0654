/*
 * JPA entity for pm_reports. It holds a report's name, owner, access level and type. A report
 * reads either a search view through viewId or a Jasper template through reportDefinitionPath. The
 * public constants give the string values that the reportType and accessLevel columns hold.
 */
package com.talrarex.database;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;

/**
 * A report: over a search view (its id) or a Jasper template (its path), private to its owner or
 * public once shared (ReportsProtectionTable).
 */
@Entity
@Table(name = "pm_reports")
@Getter
@Setter
@NoArgsConstructor
public class ReportsTable {

	/**
	 * The three values for reportType are "jasper", "view" and "sql".
	 */
	public static final String REPORT_TYPE_JASPER = "jasper";
	public static final String REPORT_TYPE_VIEW = "view";
	public static final String REPORT_TYPE_SQL = "sql";
	/**
	 * The values for accessLevel: "private" for the owner alone and "public" once the report is
	 * shared.
	 */
	public static final String REPORT_ACCESS_PRIVATE = "private";
	public static final String REPORT_ACCESS_PUBLIC = "public";

	private static final String SEQ = "pm_reports_id_seq";

	@Id
	@GeneratedValue(strategy = GenerationType.AUTO, generator = SEQ)
	@SequenceGenerator(name = SEQ, sequenceName = SEQ)
	private Long id;
	/**
	 * Used by view-based reports; a Jasper report finds its template through reportDefinitionPath
	 * instead.
	 */
	private Long viewId;
	private String reportName;
	private String reportDescr;
	private String accessLevel;
	private String userName;
	private String showFormOnResult;
	private String canFilterResult;
	private String reportType;
	private String reportDefinitionPath;

	/**
	 * Leaves reportType and reportDefinitionPath null, so a caller that needs them must set them
	 * after construction.
	 */
	public ReportsTable(Long viewId, String reportName, String reportDescr, String accessLevel, String userName,
			String showFormOnResult, String canFilterResult) {
		this.viewId = viewId;
		this.reportName = reportName;
		this.reportDescr = reportDescr;
		this.accessLevel = accessLevel;
		this.userName = userName;
		this.showFormOnResult = showFormOnResult;
		this.canFilterResult = canFilterResult;
	}
}
